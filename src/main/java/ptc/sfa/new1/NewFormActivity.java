package ptc.sfa.new1;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;

import app.form.FieldHolder;
import app.form.FormFillingActivity;
import app.form.JsonFieldFactory;
import app.form.JsonFormParser;
import core.ui.forms.FormEntry;
import core.ui.forms.FormStore;
import ptc.sfa.enterprise.R;

/**
 * Fills one form (a form definition of the forms database) for a customer. Extras: "id" the form
 * (or "prevId" when a saved entry is reopened, with its answers in "prevData"), "idcus" the
 * customer (0: a general form), "type" the form type, "isDisabled" read-only, "force" closes the
 * screen when saving is cancelled.
 */
public class NewFormActivity extends FormFillingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the form settings (signature input, required location) come from the downloaded config
        refreshState();
        rootLayout = createPageLayout();
        setContentView(rootLayout);

        entryId = getIntent().getIntExtra("prevId", getIntent().getIntExtra("id", 0));
        formId = getIntent().getIntExtra("idcus", 0);
        formType = getIntent().getIntExtra("type", 0);
        readOnly = getIntent().getBooleanExtra("isDisabled", false);
        closeOnCancel = getIntent().getBooleanExtra("force", false);
        String previous = getIntent().getStringExtra("prevData");
        if (!TextUtils.isEmpty(previous)) {
            draftKey = previous;
        }

        FormEntry entry = new FormStore(this).getForm(entryId);
        widgetEntries = new ArrayList<FieldHolder>();
        pages = entry == null || TextUtils.isEmpty(entry.form) ? null
                : new JsonFormParser().parse(entry.form, widgetEntries, new JsonFieldFactory());
        if (pages == null || pages.isEmpty()) {
            Toast.makeText(this, R.string.form_not_found_e, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setTitle(entry.title);
        setupActionBar();
        currentPage = savedInstanceState == null ? 0 : savedInstanceState.getInt(CURRENT_PAGE_KEY, 0);
        if (currentPage >= pages.size()) {
            currentPage = 0;
        }
        try {
            showPage(currentPage);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CURRENT_PAGE_KEY, currentPage);
    }
}
