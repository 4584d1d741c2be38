package welriDex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import forms.builder.config.FileCacheHolder;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppConfig;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.BankTable;
import ptc.sfa.new1.Classes.BarcodeTable;
import ptc.sfa.new1.Classes.BaseRepository;
import ptc.sfa.new1.Classes.CalendarEventTable;
import ptc.sfa.new1.Classes.CatalogDetailTable;
import ptc.sfa.new1.Classes.CatalogTable;
import ptc.sfa.new1.Classes.CustomerDiscountTable;
import ptc.sfa.new1.Classes.FileCategoryTable;
import ptc.sfa.new1.Classes.FileRecord;
import ptc.sfa.new1.Classes.PathTable;
import ptc.sfa.new1.Classes.ProductTagDao;
import ptc.sfa.new1.Classes.RegionTable;
import ptc.sfa.new1.Classes.ReportGeneratorTable;
import ptc.sfa.new1.Classes.TripleIntListener;

/**
 * The sync with the company server: sends what is pending (new customers, orders, activities,
 * forms, custom-field values, GPS positions), then downloads every table page by page
 * (BaseRepository.fetchData). start() runs both behind a progress dialog; the sync page
 * (UpdateFragment) runs them with its own progress.
 */
public final class SyncLauncher {

    /** One table download: the server action and the local table it fills. */
    public static final class Step {
        public final String action;
        public final BaseRepository repository;

        Step(String action, BaseRepository repository) {
            this.action = action;
            this.repository = repository;
        }
    }

    /** Receives the progress of a sync: the step's name, its index and count, and its page progress. */
    public interface Progress {
        void onStep(String title, int index, int count);

        void onRows(int row, int total, int page);
    }

    private SyncLauncher() {
    }

    /** The tables downloaded by a sync, in order (settings first, then what other tables refer to). */
    public static List<Step> downloadSteps(Context context) {
        boolean admin = AppHelper.isAdminUser();
        List<Step> steps = new ArrayList<>();
        steps.add(new Step("config", AppHelper.getSyncService()));
        steps.add(new Step("customers", AppHelper.getCustomerTable()));
        steps.add(new Step("region", new RegionTable(context)));
        steps.add(new Step("paths", new PathTable(context)));
        steps.add(new Step("visitpath", AppHelper.getVisitTable()));
        steps.add(new Step("visittype", AppHelper.getVisitTypeTable()));
        steps.add(new Step("calendarevent", new CalendarEventTable(context)));
        steps.add(new Step("brands", AppHelper.getBrandTable()));
        steps.add(new Step("products", AppHelper.getProductTable()));
        steps.add(new Step("barcodes", new BarcodeTable(context)));
        steps.add(new Step("tags", AppHelper.getTagTable()));
        steps.add(new Step("producttags", new ProductTagDao(context)));
        steps.add(new Step("unit", AppHelper.getUnitTable()));
        steps.add(new Step("unitproducts", AppHelper.getUnitProductTable()));
        steps.add(new Step("pricelist", AppHelper.getPriceListTable()));
        steps.add(new Step("pricelistproducts", AppHelper.getPriceTable()));
        steps.add(new Step("offerinfo", AppHelper.getOfferTable()));
        steps.add(new Step("offergift", AppHelper.getGiftTable()));
        steps.add(new Step("customerproductdiscount", new CustomerDiscountTable(context)));
        steps.add(new Step("taxgroups", AppHelper.getTaxTable()));
        steps.add(new Step("paytype", AppHelper.getInvoiceTable()));
        steps.add(new Step("anbaragent", AppHelper.getWarehouseTable()));
        steps.add(new Step("anbarmojodi", AppHelper.getWarehouseStockTable()));
        steps.add(new Step("catalog", new CatalogTable(context)));
        steps.add(new Step("catalogdetail", new CatalogDetailTable(context)));
        steps.add(new Step("ImagesTransfer.v2", AppHelper.getPhotoTable()));
        steps.add(new Step("filecategory", new FileCategoryTable(context)));
        steps.add(new Step("files", AppHelper.getFileTable()));
        steps.add(new Step("reportgenerator", new ReportGeneratorTable(context)));
        steps.add(new Step("banks", AppHelper.getChequeTable()));
        steps.add(new Step("customerjaris", AppHelper.getCustomerJariTable()));
        // the customers' open invoices that settlements are allocated to (tasvieh)
        steps.add(new Step("invoices", AppHelper.getTasviehOrderTable()));
        steps.add(new Step("customfields/structure", AppHelper.getCustomFieldTable()));
        steps.add(new Step("customfields/cfvalue", AppHelper.getCustomFieldValueTable()));
        steps.add(new Step("messages", AppHelper.getMessageTable()));
        steps.add(new Step("formbuilder", AppHelper.getFormBuilderTable()));
        steps.add(new Step("formdata", AppHelper.getOrderStore()));
        steps.add(new Step(admin ? "orderinfo/restReport" : "orderinfo", AppHelper.getOrderTable()));
        steps.add(new Step(admin ? "orderdetail/restReport" : "orderdetail", AppHelper.getOrderDetailTable()));
        steps.add(new Step("orderpayment", AppHelper.getPaymentTable()));
        steps.add(new Step("activity", AppHelper.getActivityTable()));
        steps.add(new Step("tasviehheaders", AppHelper.getTasviehHeaderDao()));
        steps.add(new Step("tasviehinvoicedetails", AppHelper.getTasviehInvoiceDetailTable()));
        steps.add(new Step("tasviehrecieveitems", AppHelper.getReceiveItemTable()));
        return steps;
    }

    /** The sends, in order: new customers first, so their server ids reach the orders. */
    public static List<Step> sendSteps() {
        List<Step> steps = new ArrayList<>();
        steps.add(new Step("customers", AppHelper.getOrderFieldStore()));
        steps.add(new Step("orderinfo", AppHelper.getReturnStore()));
        // unsent settlements (as TasviehActivity sends them), before the activities that name them
        steps.add(new Step("tasvieh", AppHelper.getTasviehHeaderDao()));
        // sent receive items changed since (a reviewed cheque: mustUpdate), as a PUT
        steps.add(new Step("tasviehrecieveitems", AppHelper.getReceiveItemTable()));
        // forms before activities: a form's activity row is sent once the form has its server id
        steps.add(new Step("formdata", AppHelper.getOrderStore()));
        steps.add(new Step("activity", AppHelper.getWorkOrderStore()));
        steps.add(new Step("customfields/cfvalue", AppHelper.getCustomerFieldStore()));
        steps.add(new Step("GPSSent", AppHelper.getPreferenceStore()));
        return steps;
    }

    /**
     * Sends every pending row; stops at the first send that fails and returns false with
     * AppConfig.lastMessage telling why.
     */
    public static boolean sendAll(Context context, final Progress progress, ErrorReporter reporter) {
        if (!ptc.sfa.Tools.LoginSender.send(context, reporter)) {
            return false;
        }
        List<Step> steps = sendSteps();
        for (int i = 0; i < steps.size(); i++) {
            Step step = steps.get(i);
            if (progress != null) {
                progress.onStep(step.action, i, steps.size());
            }
            attach(step.repository, progress, reporter);
            if (!step.repository.sendPendingData(step.action)) {
                return false;
            }
            if ((step.action.equals("customfields/cfvalue") || step.action.equals("tasviehrecieveitems"))
                    && !step.repository.sendDataToServer(step.action)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Downloads every table, only the rows newer than the local ones unless full; stops at the
     * first table that fails.
     */
    public static boolean downloadAll(Context context, boolean full, final Progress progress, ErrorReporter reporter) {
        List<Step> steps = downloadSteps(context);
        for (int i = 0; i < steps.size(); i++) {
            Step step = steps.get(i);
            if (progress != null) {
                progress.onStep(step.action, i, steps.size());
            }
            attach(step.repository, progress, reporter);
            if (!step.repository.fetchData(full, step.action)) {
                return false;
            }
        }
        downloadFiles();
        AppHelper.getSyncService().reload();
        AppHelper.putUserString("LastUpdateTime", AppHelper.getDateHelper().getCurrentDateTime());
        return true;
    }

    /**
     * Fetches the files the file table queued (FileTable.afterImport: records and their URLs) into
     * the Files folder that the files page opens, and marks each fetched row downloaded.
     */
    static void downloadFiles() {
        List<FileRecord> records = FileCacheHolder.fileRecords;
        for (int i = 0; i < records.size() && i < FileCacheHolder.filePaths.size(); i++) {
            File target = new File(AppConfig.getBasePath() + "Files/" + records.get(i).fileName);
            target.getParentFile().mkdirs();
            try (InputStream in = new URL(FileCacheHolder.filePaths.get(i)).openStream();
                 OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                AppHelper.getFileTable().getWritableDatabase().execSQL(
                        "UPDATE files SET isDownloaded = 1 WHERE idFiles = ?", new Object[]{records.get(i).id});
            } catch (Exception e) {
                e.printStackTrace();
                target.delete();
            }
        }
        FileCacheHolder.fileRecords = new ArrayList<>();
        FileCacheHolder.filePaths.clear();
    }

    private static void attach(BaseRepository repository, final Progress progress, ErrorReporter reporter) {
        repository.errorLogger = reporter;
        repository.importProgressListener = progress == null ? null : new TripleIntListener() {
            @Override
            public void onValuesChanged(int row, int total, int page) {
                progress.onRows(row, total, page);
            }
        };
    }

    /**
     * Sends what is pending and downloads the changed rows of every table, behind a progress
     * dialog on the activity; the result is shown as a toast.
     */
    public static void start(final Activity activity) {
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);
        dialog.setMessage(activity.getString(R.string.update_sending));
        dialog.show();
        final Context context = activity.getApplicationContext();
        new AsyncTask<Void, String, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                Progress progress = new Progress() {
                    @Override
                    public void onStep(String title, int index, int count) {
                        publishProgress(title + " (" + (index + 1) + "/" + count + ")");
                    }

                    @Override
                    public void onRows(int row, int total, int page) {
                    }
                };
                return sendAll(context, progress, null) && downloadAll(context, false, progress, null);
            }

            @Override
            protected void onProgressUpdate(String... values) {
                dialog.setMessage(values[0]);
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String message = ok ? activity.getString(R.string.updatefinish)
                        : (AppConfig.lastMessage == null || AppConfig.lastMessage.isEmpty()
                        ? activity.getString(R.string.update_err_fetching_data) : AppConfig.lastMessage);
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        }.execute();
    }
}
