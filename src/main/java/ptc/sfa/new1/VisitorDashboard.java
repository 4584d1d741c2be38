/*
 * Shows the current day's activity reports as an expandable list. Each group is a DayReport from
 * getMaxVersion, and its children are that report's ExitRecords. Data is loaded in onCreate and
 * reloaded in onResume with a fresh adapter. Tapping an activity opens showDetails, which inflates
 * a details layout, binds the fragment's @BindView fields to it and fills them according to the
 * activity type. Form activities also get a button that reopens the stored submission in
 * NewFormActivity, editable or read-only depending on whether the record was sent.
 */
package ptc.sfa.new1;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import welriDex.Toaster;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.FileInputStream;
import java.util.ArrayList;

import jalali.calendar.util.DateHelper;
import app.data.FormSubmission;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.ActivityType;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.DayReport;
import ptc.sfa.new1.Classes.ExitRecord;
import ptc.sfa.new1.Classes.AppUtils;
import ptc.sfa.new1.access.AccessChecker;

public class VisitorDashboard extends Fragment {

    /**
     * Takes no arguments; all data comes from the work order store at runtime.
     */
    public static VisitorDashboard newInstance() {
        return new VisitorDashboard();

    }

    /**
     * These fields belong to the activity_details dialog layout, not the fragment's own layout.
     * They are bound only inside showDetails, so they always refer to the most recently opened
     * dialog.
     */
    @BindView(R.id.tv_type)
    TextView tvType;
    @BindView(R.id.tv_customerName)
    TextView tvCustomerName;
    @BindView(R.id.trCustomer)
    TableRow trCustomer;
    @BindView(R.id.tv_desc)
    TextView tvDesc;
    @BindView(R.id.tr_desc)
    TableRow trDesc;
    @BindView(R.id.iv_activity)
    ImageView ivActivity;
    @BindView(R.id.tv_startTime)
    TextView tvStartTime;
    @BindView(R.id.tr_startTime)
    TableRow trStartTime;
    @BindView(R.id.tv_endtTime)
    TextView tvEndtTime;
    @BindView(R.id.tr_endTime)
    TableRow trEndTime;
    @BindView(R.id.tv_capturedTime)
    TextView tvCapturedTime;
    @BindView(R.id.tr_captured_pic)
    TableRow trCapturedPic;

    @BindView(R.id.root_layer)
    LinearLayout rootLayer;

    /**
     * Replaced in onResume. The row click listeners read this field rather than the adapter's
     * copy, so both must point to the same list.
     */
    ArrayList<DayReport> groups;
    ExpandableListView listView;
    DashboardAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Loaded before the view exists so onCreateView can decide between the empty message and
        // the list.
        groups = AppHelper.getWorkOrderStore().getMaxVersion(AppHelper.imageLoader.currentDateTime());
        adapter = new DashboardAdapter(getActivity().getBaseContext(), groups);
        AppHelper.applyTasviehFonts();
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.visitor_dashboard, container, false);
        // On screens that are not large, the host activity is locked to portrait.
        if (!AppHelper.isLargeScreen(getActivity())) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        listView = root.findViewById(R.id.ex_list_orders_report);
        TextView tvEmpty = root.findViewById(R.id.tv_empty);
        // Whether the empty message shows is decided here first. onResume replaces the adapter
        // and updates tvEmpty to match the reloaded list.
        if (groups.size() == 0) {
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
            listView.setAdapter(adapter);

            // Registered only when the first load has data. Rows also set their own click listener
            // in getChildView that opens the same dialog.
            listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                    Toast.makeText(getActivity(), groups.get(groupPosition).activities.get(childPosition).id + "", Toast.LENGTH_SHORT).show();

                    showDetails(groups.get(groupPosition).activities.get(childPosition));
                    return true;
                }
            });

        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Also runs right after the first onCreateView, so the list loads twice on first show. A
        // new adapter is attached even if the list was empty at creation, which makes records
        // added elsewhere appear on return.
        groups = AppHelper.getWorkOrderStore().getMaxVersion(AppHelper.imageLoader.currentDateTime());
        adapter = new DashboardAdapter(getActivity().getBaseContext(), groups);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // getView is non-null here because onResume follows onCreateView.
        getView().findViewById(R.id.tv_empty).setVisibility(groups.size() == 0 ? View.VISIBLE : View.GONE);

    }

    /**
     * Builds and shows a details dialog for one record, with an OK button and, for form records,
     * an edit/view button.
     */
    private void showDetails(final ExitRecord record) {
        final AlertDialog.Builder b = new
                AlertDialog.Builder(getActivity());

        View dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.activity_details, null);
        // No Unbinder is kept, so the fields stay pointed at this dialog's views until the next
        // call rebinds them.
        ButterKnife.bind(this, dialogLayout);
        // For type 14, a "registered by others" note appears when getPendingCount differs from the
        // current user's id parsed as an int and AccessChecker.check passes.
        if (record.factorType == 14) {

            if (record.getPendingCount() != AppUtils.parseIntOrZero(AppHelper.getSessionStore().getCurrentUser().userId)) {
                if (AccessChecker.check())
                    dialogLayout.findViewById(R.id.tvRegisteredByOthers).setVisibility(View.VISIBLE);
            }
        }
        if (!TextUtils.isEmpty(record.customerName))
            tvCustomerName.setText(record.customerName);
        else
            tvCustomerName.setText(" - ");
        tvEndtTime.setText(record.endDate);
        tvStartTime.setText(record.startDate);
        tvCapturedTime.setText(record.endDate);
        tvType.setText(ActivityType.describe(getActivity(), record.factorType));

        // Picture and form/order types show the captured-time row and hide the start and end rows.
        if (record.factorType == ActivityType.Picture.getCode()
                || record.factorType == ActivityType.ProductPicture.getCode()
                || record.factorType == ActivityType.visitorPic.getCode() || record.factorType == ActivityType.FormDataEntered.getCode() || record.factorType == ActivityType.Order.getCode()) {
            trCapturedPic.setVisibility(View.VISIBLE);
            trEndTime.setVisibility(View.GONE);
            trStartTime.setVisibility(View.GONE);

            // Only type 14 fills the description, fetched from the order store by referenceId.
            if (record.factorType == 14) {
                trDesc.setVisibility(View.VISIBLE);

                tvDesc.setText(AppHelper.getOrderStore().getDescriptionById(record.referenceId));
            } else {
                trDesc.setVisibility(View.GONE);
            }


            if (!TextUtils.isEmpty(record.pictureName))
                try {
                    ivActivity.setVisibility(View.VISIBLE);

                    // Every picture type except Picture hides the customer row.
                    if (record.factorType != ActivityType.Picture.getCode()) {
                        trCustomer.setVisibility(View.GONE);
                    }
                    Bitmap bitmap;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes image and scales it to reduce memory consumption
                    options.inJustDecodeBounds = true;
                    FileInputStream boundsStream = new FileInputStream(record.pictureName);
                    BitmapFactory.decodeStream(boundsStream, null, options);
                    boundsStream.close();
                    options.inSampleSize = AppUtils.calculateInSampleSize(options, 300, 300);
                    options.inJustDecodeBounds = false;
                    FileInputStream pixelStream = new FileInputStream(record.pictureName);
                    bitmap = BitmapFactory.decodeStream(pixelStream, null, options);
                    pixelStream.close();
                    ivActivity.setVisibility(View.VISIBLE);
                    ivActivity.setImageBitmap(bitmap);
                } catch (Exception ex) {

                }
        } else {
            ivActivity.setVisibility(View.GONE);
            // Other types show the record's content text when it is non-blank; otherwise trDesc
            // keeps whatever visibility the layout gives it.
            if (record.content != null && record.content.trim().length() > 0) {
                trDesc.setVisibility(View.VISIBLE);
                tvDesc.setText(record.content);
            }

        }
        String btnTitle = getString(R.string.btn_edit);
        // Sent records (isSent == 1) get the "View" title, and the form opens with isDisabled
        // true.
        if (record.isSent == 1)
            btnTitle = getString(R.string.View);
        b.setView(dialogLayout);
        //btn edit.....
        if (record.factorType == ActivityType.FormDataEntered.getCode() || record.factorType == ActivityType.FormDataPicture.getCode()) {
            String oldDesc = AppHelper.getOrderStore().getDescriptionById(record.referenceId);
            if (oldDesc != null) {
                b.setNeutralButton(btnTitle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            {

                                // Reopens the first submission for this reference. An empty list
                                // or any other failure lands in the catch and shows a toast
                                // instead.
                                FormSubmission formObject = AppHelper.getOrderStore().getFormSubmissions(record.referenceId).get(0);

                                Intent i = new Intent(getActivity(), NewFormActivity.class).putExtra("idcus", record.customerId).putExtra("id", formObject.formId).
                                        putExtra("type", formObject.formType).putExtra("prevData", formObject.formData).putExtra("isDisabled", record.isSent == 1).
                                        putExtra("prevId", formObject.entryId);
                                startActivity(i);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Toast.makeText(getActivity(), "error... " + ex.getMessage(), Toast.LENGTH_SHORT).show();

                        }
                    }
                });
            }
        }
        //end btn edit....

        b.setPositiveButton(R.string.btnOk, null);
        AlertDialog alertDialog = b.create();
        Toaster.showDialog(alertDialog);
    }

    /**
     * Groups are DayReports and children are each report's activities list. getGroup and getChild
     * return null and every id is 0, so the list works purely by position.
     */
    private class DashboardAdapter extends BaseExpandableListAdapter {

        ArrayList<DayReport> groups;
        Context context;
        LayoutInflater inflater;

        public DashboardAdapter(Context context, ArrayList<DayReport> groups) {
            this.context = context;
            this.groups = groups;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            // Reuses a recycled row when one is offered; every field is reset below, so no stale
            // text survives.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_row, parent, false);

            }
            TextView tvName = convertView.findViewById(R.id.tvCustomerName);
            TextView tvType = convertView.findViewById(R.id.tvType);
            TextView tvDate = convertView.findViewById(R.id.tvDate);
            View status = convertView.findViewById(R.id.status);

            ExitRecord record = groups.get(groupPosition).activities.get(childPosition);
            if (record != null) {

                // A blank customer name falls back to the "public" label for type 14, and to the
                // no-name label otherwise.
                if (record.customerName != null && record.customerName.trim().length() > 0) {
                    tvName.setText(record.customerName);
                } else {

                    if (record.factorType == 14) {
                        tvName.setText(getString(R.string._public));
                    } else {
                        tvName.setText(R.string.no_name_customer);
                    }

                }
                tvType.setText(ActivityType.describe(getContext(), record.factorType));
                // Both timestamps are cut to 18 characters. If they match, only the start is
                // shown. Otherwise the label is the start plus " - " plus end characters 13 to 17:
                // a 19-character end contributes five characters after the dash.
                String date = record.startDate.length() > 18 ? record.startDate.substring(0, 18) : record.startDate;
                String d2 = record.endDate.length() > 18 ? record.endDate.substring(0, 18) : record.endDate;
                if (date.equalsIgnoreCase(d2)) {
                    date = record.startDate.length() > 18 ? record.startDate.substring(0, 18) : record.startDate;
                } else {
                    // An end of 13 characters or fewer shows only the untrimmed start.
                    date = record.endDate.length() > 13 ? (record.startDate.length() > 18 ? record.startDate.substring(0, 18) : record.startDate) + " - " + record.endDate.substring(13, Math.min(18, record.endDate.length())) : record.startDate;

                }
                tvDate.setText(date);
                //color status...
                if (record.isSent == 1)
                    status.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
                else
                    status.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.tce));
                if (record.getPendingCount() != AppUtils.parseIntOrZero(AppHelper.getSessionStore().getCurrentUser().userId) && record.getPendingCount() != 0) {
                    status.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.orange));
                }
                //end status..

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDetails(VisitorDashboard.this.groups.get(groupPosition).activities.get(childPosition));
                    }
                });
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {

            return groups.get(groupPosition).activities.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;

        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.visitor_dashboard_exlist, parent, false);

            }
            TextView tvDate = convertView.findViewById(R.id.tv_date_report);
            TextView tvVisitedOrderTime = convertView.findViewById(R.id.tv_visited_order_time_report);
            TextView tvAvgOrderTime = convertView.findViewById(R.id.tv_avg_order_time_report);
            TextView tvVisitedCount = convertView.findViewById(R.id.tv_visitedcount_report);
            TextView tv_check_req = convertView.findViewById(R.id.tv_check_req);
            TextView tvOrderedCount = convertView.findViewById(R.id.tv_orderedcount_report);

            DateHelper dateHelper = new DateHelper();
            // In Persian mode the date plus " 00:00:00" is passed through DateHelper.convert;
            // otherwise the stored date is shown as is.
            tvDate.setText(AppHelper.isPersian() ? dateHelper.convert(groups.get(groupPosition).date + " 00:00:00") : groups.get(groupPosition).date);
            tvVisitedOrderTime.setText(groups.get(groupPosition).visitedMinutes);
            tvAvgOrderTime.setText(groups.get(groupPosition).averageMinutes);
            tvVisitedCount.setText(groups.get(groupPosition).visitCount + "");
            tvOrderedCount.setText(groups.get(groupPosition).orderedCount + "");
            return convertView;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            // False because every group and child id is 0.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }
}
