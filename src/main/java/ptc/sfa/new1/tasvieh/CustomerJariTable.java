/*
 * Reads customer bank-account records (bank, branch name and code, cheque city and ChkJari value)
 * from the customerjaris table and supplies its CREATE TABLE statement. Each list query runs raw
 * SQL and walks the cursor from the first row. Every row is mapped through readCustomerJari, and
 * the cursor is closed before returning. getJarisWithBank also joins banks, so each record can
 * carry a bank name.
 */
package ptc.sfa.new1.tasvieh;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import ptc.sfa.new1.Classes.BaseRepository;

public class CustomerJariTable extends BaseRepository {
   private static String tableName2 = "customerjaris";
   private String lastQuery;

   public CustomerJariTable(Context context) {
	   // The table name, the TimeStamp column and the idCustomerJari key are handed to
	   // BaseRepository, which supplies the database access used below.
	   super(context, tableName2,"TimeStamp", "idCustomerJari");
   }

	public String getChkJari(int id){
		// Stays empty when no row has this id, so a missing record gives "" rather than null.
		String result="";
		lastQuery = "select " + "ChkJari" + " from " + tableName2 + " where idCustomerJari = " + id;
		Cursor c = getReadableDatabase().rawQuery(lastQuery, null);
		if(c.moveToFirst()) {
			result = c.getString(0);
		}
		c.close();
		return result;
	}

	public ArrayList<CustomerJariRecord> getCustomerJaris(int id)
   {
	   ArrayList<CustomerJariRecord> result = new ArrayList<CustomerJariRecord>();
	   // Filtering on the primary key yields at most one record, and rows marked deleted are not
	   // filtered out here.
	   lastQuery = "select * from " + tableName2 + " where idCustomerJari = " + id;
	   Cursor c = getReadableDatabase().rawQuery(lastQuery, null);
	   if(c.moveToFirst()) {
		   do {
			   CustomerJariRecord cj = readCustomerJari(c);
			   result.add(cj);
		   } while (c.moveToNext());
	   }
	   c.close();
	   return result;
   }

	public ArrayList<CustomerJariRecord> getJarisWithBank(int customerId){
		ArrayList<CustomerJariRecord> result = new ArrayList<CustomerJariRecord>();
		// The inner join drops records whose idBank has no row in banks, and only this customer's
		// rows with isDeleted = 0 are returned.
		lastQuery = "select * from " + tableName2 + " a   join banks b   on b."+"idBank"+" = a.idBank" +
				" where a.idCustomer = " + customerId + " and a.isDeleted = 0 ";

		Cursor c = getReadableDatabase().rawQuery(lastQuery, null);
		if(c.moveToFirst()) {
			do {
				CustomerJariRecord cj = readCustomerJari(c);
				result.add(cj);
			} while (c.moveToNext());
		}
		c.close();
		return result;
	}

	private CustomerJariRecord readCustomerJari(Cursor c)
	{
		CustomerJariRecord record = new CustomerJariRecord();
		// Columns are looked up by name, so the same mapper serves both the plain and the joined
		// select; AccountNumber exists in the schema but is not copied into the record.
		record.id = c.getInt(c.getColumnIndex("idCustomerJari"));
		record.bankId = c.getInt(c.getColumnIndex("idBank"));
		record.customerId=c.getInt(c.getColumnIndex("idCustomer"));
		record.bankDepName=c.getString(c.getColumnIndex("BankDepName"));
		record.bankDepCode=c.getString(c.getColumnIndex("BankDepCode"));
		record.chkCity=c.getString(c.getColumnIndex("ChkCity"));
		record.chkJari=c.getString(c.getColumnIndex("ChkJari"));
		record.isDefault=c.getInt(c.getColumnIndex("IsDefault"));
		record.companyId=c.getInt(c.getColumnIndex("idCompany"));
		record.createDate=c.getString(c.getColumnIndex("createDate"));
		record.erpCode=c.getString(c.getColumnIndex("ErpCode"));
		record.timeStamp=c.getString(c.getColumnIndex("TimeStamp"));
		record.isDeleted=c.getInt(c.getColumnIndex("isDeleted"));
		// The joined banks table names the column BankName or Name; without the join it is absent.
		int bankNameColumn = c.getColumnIndex("BankName") != -1 ? c.getColumnIndex("BankName") : c.getColumnIndex("Name");
		record.bankName = bankNameColumn == -1 ? null : c.getString(bankNameColumn);
		return record;
	}

	@Override
	public String buildRequestPayload(boolean isBasic){
		// isBasic is not used here, so both variants get the same schema; idCustomerJari
		// autoincrements, so an insert needs no id.
		return "create table IF NOT EXISTS customerjaris\n" +
				"(\n" +
				"  idCustomerJari integer\n" +
				"    primary key autoincrement,\n" +
				"  idBank         int(11)     not null,\n" +
				"  idCustomer     int(11)     not null,\n" +
				"  BankDepName    varchar(60) not null,\n" +
				"  BankDepCode    varchar(60) not null,\n" +
				"  AccountNumber  varchar(100) default NULL,\n" +
				"  ChkCity        varchar(60)  default NULL,\n" +
				"  ChkJari        varchar(60)  default NULL,\n" +
				"  IsDefault      tinyint(1)  not null,\n" +
				"  idCompany      int(11)      default '0' not null,\n" +
				"  createDate     datetime     default NULL,\n" +
				"  ErpCode        varchar(60)  default NULL,\n" +
				"  TimeStamp      timestamp   not null,\n" +
				"  isDeleted      tinyint(1)   default '0' not null\n" +
				");";
	}
}
