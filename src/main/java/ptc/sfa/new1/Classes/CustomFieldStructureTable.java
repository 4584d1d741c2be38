package ptc.sfa.new1.Classes;

import android.content.Context;

/**
 * Definitions of the custom fields (customfieldsstructure) that orders, order lines and customers carry.
 */
public class CustomFieldStructureTable extends BaseRepository {

    public CustomFieldStructureTable(Context context) {
        super(context, "customfieldsstructure", "TimeStamp", "idcustomfieldsstructure");
    }

    /**
     * The CREATE TABLE statement of customfieldsstructure; with backup set, a localid column is added.
     */
    @Override
    public String buildRequestPayload(boolean backup) {
        return "CREATE TABLE IF NOT EXISTS customfieldsstructure (" + (backup ? "localid int, " : "") +
                "idcustomfieldsstructure int,\n" +
                "name nvarchar(200),\n" +
                "type int,\n" +
                "formType int,\n" +
                "idGroup int,\n" +
                "idAction int,\n" +
                "isRequired tinyint(1) DEFAULT 0,\n" +
                "isEditable TINYINT(1) DEFAULT 1,\n" +
                "options text,\n" +
                "defaultValue text,\n" +
                "SortOrder int default 0,\n" +
                "isDeleted tinyint(1) default 0,\n" +
                "TimeStamp nvarchar(50),\n" +
                "unique(idcustomfieldsstructure))";
    }

    /** The custom fields of customers (form type 2), in their sort order (part C). */
    public java.util.ArrayList<CustomField> getFieldsForCustomer(int customerId) {
        java.util.ArrayList<CustomField> fields = new java.util.ArrayList<>();
        android.database.Cursor c = getReadableDatabase().rawQuery(
                "select idcustomfieldsstructure, name, type, ifnull(isRequired,0), ifnull(isEditable,1), options, defaultValue "
                        + "from customfieldsstructure where formType = ? and ifnull(isDeleted,0) = 0 order by SortOrder",
                new String[]{"2"});
        try {
            while (c.moveToNext()) {
                CustomField field = new CustomField();
                field.id = c.getInt(0);
                field.label = c.getString(1) == null ? "" : c.getString(1);
                field.type = CustomField.typeOf(c.getInt(2));
                field.required = c.getInt(3) == 1;
                field.editable = c.getInt(4) == 1;
                field.options = c.getString(5) == null ? "" : c.getString(5);
                field.defaultValue = c.getString(6);
                field.formType = 2;
                fields.add(field);
            }
        } finally {
            c.close();
        }
        return fields;
    }

    // ---- the other lookups (part B) ----
    /** Form types of the field definitions. */
    public static final int FORM_CUSTOMER = 2;
    public static final int FORM_ORDER = 4;
    public static final int FORM_ORDER_LINE = 5;

    private java.util.ArrayList<CustomField> readFields(int formType) {
        java.util.ArrayList<CustomField> fields = new java.util.ArrayList<>();
        android.database.Cursor c = getReadableDatabase().rawQuery(
                "select idcustomfieldsstructure, name, type, ifnull(isRequired,0), ifnull(isEditable,1), options, defaultValue "
                        + "from customfieldsstructure where formType = ? and ifnull(isDeleted,0) = 0 order by SortOrder",
                new String[]{String.valueOf(formType)});
        try {
            while (c.moveToNext()) {
                CustomField field = new CustomField();
                field.id = c.getInt(0);
                field.label = c.getString(1) == null ? "" : c.getString(1);
                field.type = CustomField.typeOf(c.getInt(2));
                field.required = c.getInt(3) == 1;
                field.editable = c.getInt(4) == 1;
                field.options = c.getString(5) == null ? "" : c.getString(5);
                field.defaultValue = c.getString(6);
                field.formType = formType;
                fields.add(field);
            }
        } finally {
            c.close();
        }
        return fields;
    }

    /** The fields of one form type (4 a whole order, 5 an order line). */
    public java.util.ArrayList<CustomField> getFieldsByType(int formType) {
        return readFields(formType);
    }

    /** The fields entered for each line (delivery item) of an order. */
    public java.util.ArrayList<CustomField> getFieldsForItem(int itemId) {
        return readFields(FORM_ORDER_LINE);
    }

    /** The fields of a named group: "orderinfo" the order, "deliveryOrder" its lines. */
    public java.util.ArrayList<CustomField> getGroup(String group) {
        return readFields("deliveryOrder".equalsIgnoreCase(group) ? FORM_ORDER_LINE : FORM_ORDER);
    }

    /** The action (idAction) a field starts when it is filled; 0 for none. */
    public int getActionId(int fieldId) {
        android.database.Cursor c = getReadableDatabase().rawQuery(
                "select ifnull(idAction,0) from customfieldsstructure where idcustomfieldsstructure = ?",
                new String[]{String.valueOf(fieldId)});
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /** True when the company defined any custom field for orders. */
    public boolean hasCustomFields() {
        android.database.Cursor c = getReadableDatabase().rawQuery(
                "select count(*) from customfieldsstructure where formType in (4, 5) and ifnull(isDeleted,0) = 0", null);
        try {
            return c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            c.close();
        }
    }

    public boolean isEnabled() {
        return hasCustomFields();
    }
}
