/*
 * Opens or creates private SQLite database files through a Context, and offers static helpers that
 * build SQL text from table names, field lists and condition strings and run it on a given
 * SQLiteDatabase. Most helpers catch exceptions, log them under TAG and return a neutral value
 * (false, 0 or null), so callers learn of failure only through the return value. Table definitions
 * come from Fields objects, whose toString yields each column's definition. getFirstNotExistNumber
 * sorts a column's values and hands them to getNotExistNumber to find the smallest unused number.
 */
package com.selrefen.smart.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class DatabaseManager {

	private static final String TAG = "DatabaseManager";
	
	/**
	 * Used only by the instance methods that open a database; the static helpers take the
	 * SQLiteDatabase or Context directly.
	 */
	private Context context;

	public DatabaseManager(Context ct)
	{
		this.context = ct;
	}

	
	public SQLiteDatabase createDatabase(String path){
		// No cursor factory. The getDatabase variants open the database the same way.
		return context.openOrCreateDatabase(path, Context.MODE_PRIVATE, null);
	}

	/**
	 * 打开数据库
	 */
	public SQLiteDatabase getDatabase(String path){
		return this.context.openOrCreateDatabase(path, Context.MODE_PRIVATE, null);
	}
	
	/**
	 * 打开数据库
	 */
	public static SQLiteDatabase getDatabase(Context context, String path){
		// Static form for callers without a DatabaseManager instance, opening with the same
		// private mode.
		return context.openOrCreateDatabase(path, Context.MODE_PRIVATE, null);
	}
	
	/**
	 * 关闭数据库
	 */
	public static void closeDatabase(SQLiteDatabase db){
		// A null handle is skipped, so callers may close unconditionally.
		if(db != null){
			db.close();
		}
	}

	/**
	 * 创建数据表
	 * @param db
	 * @param tableName
	 * @param PrimaryKeys 主键(可为空)
	 * @param FieldInfoList
	 * @return
	 */
	public static boolean createTable(SQLiteDatabase db, String tableName, List<String> PrimaryKeys, List<DatabaseManager.Fields> FieldInfoList) {
		// Returns true only when the CREATE statement ran. Column definitions come from each
		// Fields' toString joined by commas, e.g. [id INTEGER, name VARCHAR] gives "id
		// INTEGER,name VARCHAR(255)".
		boolean ret = false;
		
		try {			
			String sqlStr = "";
			for (int i = 0; i < FieldInfoList.size(); i++) {
				if (sqlStr.length() > 0) {
					sqlStr = sqlStr + "," + FieldInfoList.get(i).toString();
				} else {
					sqlStr = FieldInfoList.get(i).toString();
				}
			}
			
			// Null means no PRIMARY KEY clause; an empty list still emits "PRIMARY KEY ()".
			// Several keys form one composite key, e.g. [a,b] gives PRIMARY KEY (a,b).
			if(PrimaryKeys == null){
				db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("+ sqlStr + ")");
			}
			else {
				
				String PrimaryKey = "";
				for(int i =0; i < PrimaryKeys.size(); i++){
					if(PrimaryKey.length() > 0){
						PrimaryKey = PrimaryKey + "," + PrimaryKeys.get(i);
					}
					else {
						PrimaryKey = PrimaryKeys.get(i);
					}
				}
				
				db.execSQL("CREATE TABLE IF NOT EXISTS " + " " + tableName + " ("+ sqlStr + " ,PRIMARY KEY ("+ PrimaryKey + "))");
			}
			
			ret = true;
		
		} catch (Exception ex) {
			Log.e(TAG, "createTable::" + ex.getMessage());
			ret = false;
		}
		
		return ret;
	}

	public static boolean isExistTable(SQLiteDatabase db, String tableName) {

		boolean ret = false;
		
		try {
			
			//type='table'表示查询表
			String sqlStr = "select name from sqlite_master where type='table';";   
			// Walks every table name in sqlite_master and compares without case, so "Device"
			// matches "device"; any error leaves the result false.
			Cursor cursor = db.rawQuery(sqlStr, null);
			while (cursor.moveToNext()){   
				String name = cursor.getString(0);    
				if(name.toLowerCase().equals(tableName.toLowerCase())){
					ret = true;
					break;
				}
				
			}
			
			cursor.close();
			
		} catch (Exception e) {
			Log.e(TAG, "isExistTable::" + e.getMessage());
		}
			
		return ret;
	}

	/**
	 * 插入数据
	 * @param db
	 * @param tableName
	 * @param values
	 * @return
	 */
	public static long insert(SQLiteDatabase db, String tableName, ContentValues values) {
		long ret = 0;
		try {			
			// A row that conflicts with a constraint is skipped instead of raising an error; ret
			// keeps 0 only when the call throws.
			ret = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_IGNORE);
		} catch (Exception e) {
			Log.e(TAG, "insert::" + e.getMessage());
		}
		return ret;
	}
	
	/**
	 * 插入数据
	 * @param db
	 * @param tableName
	 * @param FieldList
	 * @param ValueList
	 * @return
	 */
	public static long insert(SQLiteDatabase db, String tableName, List<String> FieldList, List<Object> ValueList) {
		// FieldList and ValueList are paired by position and must be the same length. Example:
		// [a,b] gives "INSERT INTO t(a,b)VALUES(?,?)". The result is 1 on success and 0 on failure,
		// not a row id.
		long ret = 0;
		
		String fieldStr = "";
		for (int i = 0; i < FieldList.size(); i++) {
			if (fieldStr.length() > 0) {
				fieldStr = fieldStr + "," + FieldList.get(i);
			} else {
				fieldStr = FieldList.get(i);
			}
		}
		
		String valueString = "";
		Object[] bindArgs = new Object[ValueList.size()];
		for (int i = 0; i < ValueList.size(); i++) {
			if (valueString.length() > 0) {
				valueString = valueString + ",?";
			} else {
				valueString = "?";
			}
			Object val = ValueList.get(i);
			// A Date is bound as its toString text; every other value is bound as given, in the
			// same position as its field name.
			bindArgs[i] = (val instanceof Date) ? val.toString() : val;
		}
		
		try {
			db.execSQL("INSERT INTO " + tableName + "(" + fieldStr + ")"
					+ "VALUES(" + valueString + ")", bindArgs);

			ret = 1L;

		} catch (Exception e) {
			Log.e(TAG, "insert::" + e.getMessage());
		}

		return ret;
	}

	/**
	 * 插入数据
	 * @param db
	 * @param tableName
	 * @param FieldMap
	 * @return
	 */
	public static int insert(SQLiteDatabase db, String tableName, Map<String, Object> FieldMap) {
		
		int ret = 0;

		// A null map runs nothing and returns 0; otherwise 1 means the statement ran without
		// error.
		if(FieldMap != null)
		{
			String fieldStr = "";
			String valueString = "";
			Object[] bindArgs = new Object[FieldMap.size()];
			int index = 0;
			
			// Keys and bound values are appended in the same pass, so column order follows the
			// map's iteration order and stays aligned with the placeholders, e.g. {a=1,b=2} gives
			// "(a,b)VALUES(?,?)" bound to [1,2].
			for (Map.Entry<String, Object> entry : FieldMap.entrySet())
			{
				if (fieldStr.length() > 0) {
					fieldStr = fieldStr + "," + entry.getKey();
				} else {
					fieldStr = entry.getKey();
				}
				
				Object val = entry.getValue();
				if (valueString.length() > 0) {
					valueString = valueString + ",?";
				} else {
					valueString = "?";
				}
				bindArgs[index++] = (val instanceof Date) ? val.toString() : val;
			}
			
			try {
				db.execSQL("INSERT INTO " + tableName + "(" + fieldStr + ")"
						+ "VALUES(" + valueString + ")", bindArgs);

				ret = 1;

			} catch (Exception e) {
				Log.e(TAG, "insert::" + e.getMessage());
			}
		}
		
		return ret;
	}

	/**
	 * 修改
	 * @param db
	 * @param tableName
	 * @param setString
	 * @param whereString
	 * @return
	 */
	public static int update(SQLiteDatabase db, String tableName, String setString, String whereString) {
		
		int ret = 0;
		
		try {
			// setString and whereString go in as raw SQL; the result is 1 when the statement ran
			// and 0 after an error, not the number of rows changed.
			db.execSQL("UPDATE " + tableName + " SET " + setString + " WHERE " +whereString);
			ret = 1;
		} catch (Exception e) {
			Log.e(TAG, "update::" + e.getMessage());
		}
		
		return ret;
	}
	
	/**
	 * 修改
	 * @param db
	 * @param tableName
	 * @param values
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	public static int update(SQLiteDatabase db, String tableName, ContentValues values, String whereClause, String[] whereArgs) {
		
		int ret = 0;
		
		try {
			// Returns the count of rows the platform update changed, or 0 after an error.
			ret = db.update(tableName, values, whereClause, whereArgs);
		} catch (Exception e) {
			Log.e(TAG, "update::" + e.getMessage());
		}
		
		return ret;
	}

	/**
	 * 修改
	 * @param db
	 * @param setString
	 * @param whereString
	 * @param tableNames
	 * @return
	 */
	public static int update(SQLiteDatabase db, String setString, String whereString, String... tableNames) {
		
		int ret = 0;
		
		// A null array returns 0 without running anything. Tables are updated one by one with the
		// same SET and WHERE text; the first failure ends the loop with 0, while tables already
		// updated keep their changes.
		if (null != tableNames) {
			try {
				for (int i = 0; i < tableNames.length; i++) {
					db.execSQL("UPDATE " + tableNames[i] + " SET " + setString
							+ " WHERE " + whereString);
				}
				ret = 1;
			} catch (Exception e) {
				Log.e(TAG, "update::" + e.getMessage());
			}
		}
		
		return ret;
	}

	/**
	 * 删除
	 * @param db
	 * @param tableName
	 * @param whereString
	 * @return
	 */
	public static boolean delete(SQLiteDatabase db, String tableName, String whereString) {
		
		boolean ret = false;
		
		try {
			
			// true means the statement ran, even if no row matched.
			db.execSQL("delete from " + tableName + " where " +whereString);
			
			ret = true;
			
		} catch (Exception e) {
			Log.e(TAG, "delete::" + e.getMessage());
		}
		return ret;
	}
	
	/**
	 * 删除
	 * @param db
	 * @param tableName
	 * @param whereClause
	 * @param whereArgs	
	 * @return
	 */
	public static boolean delete(SQLiteDatabase db, String tableName, String whereClause, String[] whereArgs){
		boolean ret = false;
		// true only when at least one row was removed; unlike the other helpers, exceptions from
		// the platform delete are not caught here.
		if(db.delete(tableName, whereClause, whereArgs) != 0)
			ret = true;
		
		return ret;
	}

	/**
	 * 删除所有数据
	 * @param db
	 * @param tableName
	 * @return
	 */
	public static boolean deleteAll(SQLiteDatabase db, String tableName) {
		boolean ret = false;
		try {
			db.execSQL("DELETE FROM " +tableName);
			ret = true;
		} catch (Exception e) {
			Log.e(TAG, "deleteAll::" + e.getMessage());
		}
		return ret;
	}

	/**
	 * 删除表
	 * @param db
	 * @param tableName
	 * @return
	 */
	public static boolean deleteTable(SQLiteDatabase db, String tableName) {
		boolean ret = false;
		try {
			// Without IF EXISTS, dropping a missing table raises inside the try and yields false.
			db.execSQL("DROP TABLE " + tableName);
			ret = true;
		} catch (Exception e) {
			Log.e(TAG, "deleteTable::" + e.getMessage());
		}
		return ret;
	}

	/**
	 * 查询是否存在
	 * @param db
	 * @param tableName
	 * @param whereString
	 * @return
	 */
	public static boolean sqlFind(SQLiteDatabase db, String tableName, String whereString) {
		
		boolean ret = false;
		
		int count = 0;
		
		try {
			
			String sql = "select * from  " + tableName + " where " + whereString;
			
			// true when the query returns at least one row; an error is logged and gives false.
			Cursor cur = db.rawQuery(sql, null);
			
			count = cur.getCount();
			if (count > 0) {
				cur.close();
				ret = true;
			} else {
				cur.close();
				ret = false;
			}
			
		} catch (Exception e) {
			Log.e(TAG, "sqlFind::" + e.getMessage());
		}

		return ret;
	}

	/**
	 * 根据条件进行分组
	 * @param db
	 * @param tableName
	 * @param GroupField
	 * @param findField
	 * @return
	 */
	public static Cursor rawQuery(SQLiteDatabase db, String tableName, String GroupField, String findField) {
		return rawQuery(db, tableName, GroupField, findField, null);
	}

	/**
	 * 根据条件进行分组
	 * @param db
	 * @param tableName
	 * @param GroupField
	 * @param findField (可以是main条件)
	 * @param condition 条件
	 * @return
	 */
	public static Cursor rawQuery(SQLiteDatabase db, String tableName, String GroupField, String findField, String condition) {
		
		Cursor csr = null;
		
		// The condition is ANDed onto the outer WHERE only; the inner MIN subquery groups the
		// whole table, so a group whose minimum row fails the condition yields no row.
		if(condition == null)
			condition = "";
		else
			condition = condition + " AND ";
		
		try {
			// Keeps rows whose findField equals one of the per-group minimums. Example: table t,
			// GroupField room, findField id, condition x=1 gives SELECT * FROM t WHERE x=1 AND id
			// IN (SELECT MIN(id) AS id FROM t GROUP BY room). The cursor is null after an error
			// and is the caller's to close.
			String sql = "SELECT * FROM " + tableName + " WHERE " + condition
					+ findField + " IN (SELECT MIN(" + findField + ") AS "
					+ findField + " FROM " + tableName + " GROUP BY "
					+ GroupField + ")";
			csr = db.rawQuery(sql, null);
		} catch (Exception e) {
			Log.e(TAG, "rawQuery::" + e.getMessage());
		}

		return csr;
	}

	/**
	 * 根据条件进行分组
	 * @param db
	 * @param tableName
	 * @param GroupField
	 * @return
	 */
	public static Cursor rawQuery(SQLiteDatabase db, String tableName, String GroupField) {

		// No condition, so every row of the table takes part in the grouping.
		return rawQueryEx(db, tableName, GroupField, null);
	}

	/**
	 * 根据条件进行分组 
	 * @param db
	 * @param tableName
	 * @param GroupField
	 * @param condition 条件
	 * @return
	 */
	public static Cursor rawQueryEx(SQLiteDatabase db, String tableName, String GroupField, String condition) {


		Cursor csr = null;

		// A null or empty condition adds no WHERE clause; otherwise it is prefixed with WHERE
		// ahead of GROUP BY.
		if(condition == null || condition.length() <= 0){
			condition = "";
		}else {
			condition = " WHERE " + condition;
		}

		try {
			// Example: t, grp and "a=1" give SELECT * FROM t WHERE a=1 GROUP BY grp. The cursor is
			// null after an error and is the caller's to close.
			String sql = "SELECT * FROM " + tableName + condition + " GROUP BY " + GroupField;
			csr = db.rawQuery(sql, null);
		} catch (Exception e) {
			Log.e(TAG, "rawQueryEx::" + e.getMessage());
		}

		return csr;
	}

	/**
	 * 获取数据的行数
	 * @param db
	 * @param tableName
	 * @return
	 */
	public static int getDataCount(SQLiteDatabase db, String tableName) {

		int count = 0;

		try {
			String sql = "SELECT COUNT(*) FROM " + tableName;
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			// COUNT(*) is read as a long and narrowed to int; any error leaves 0.
			count = (int) cursor.getLong(0);
			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "getDataCount::" + e.getMessage());
		}

		return count;
	}

	/**
	 * 获取fieldName中最大的数值
	 * @param db
	 * @param tableName
	 * @param fieldName
	 * @return
	 */
	public static int getColumnMax(SQLiteDatabase db, String tableName, String fieldName) {

		int maxIndex = 0;

		try {

			String sql = "SELECT MAX(" + fieldName + ")" + " FROM " + tableName;
			Cursor cur =  db.rawQuery(sql, null);
			cur.moveToFirst();
			// The maximum is narrowed to int; an error, such as an unknown column, leaves 0.
			maxIndex = (int) cur.getLong(0);
			cur.close();
		} catch (Exception e) {
			Log.e(TAG, "getColumnMax::" + e.getMessage());
		}
		
		return maxIndex;
	}


	/**
	 * 获取数据表中最小的为被使用的数值
	 * @param db
	 * @param tableName
	 * @param fieldName
	 * @return
	 */
	public static int getFirstNotExistNumber(SQLiteDatabase db, String tableName, String fieldName) {

		// Reads every row, builds an ascending array of fieldName's values, and asks
		// getNotExistNumber for the smallest non-negative value missing from it. Example: values
		// 3,0,1 sort to [0,1,3] and give 2.
		int ret = 0;
		Cursor cursor = null;

		try {

			String sql = "SELECT * FROM " + tableName;
			cursor = db.rawQuery(sql, null);

			int recordCount = cursor.getCount();

			// Sized to the row count so each row fills one slot; slots not yet filled hold 0.
			int indexArr[] = new int[recordCount];

			int arrCount = 0;
			while (cursor.moveToNext()) {

				int temp = cursor.getInt(cursor.getColumnIndex(fieldName));
				// Insertion step: walking the sorted prefix, any larger element is swapped out and
				// carried forward, so the largest ends in the new last slot. Example: [1,4] plus 2
				// becomes [1,2,4].
				for(int i = 0; i <= arrCount; i++){
					if(indexArr[i] > temp){
						int swapTemp =indexArr[i];
						indexArr[i] = temp;
						temp = swapTemp;
					}
				}
				indexArr[arrCount] = temp;
				arrCount++;
			}

			cursor.close();

			ret = getNotExistNumber(indexArr);

		} catch (Exception e) {
			e.printStackTrace();
			if (cursor != null) {
				cursor.close();
			}
			// When the scan fails, for instance because the column is not found, the result falls
			// back to one above getColumnMax, which is 1 when that lookup fails too.
			int maxValue = getColumnMax(db, tableName, fieldName);
			ret = maxValue + 1;
		}

		return ret;
	}

	// 获取有序数组中没有被使用的最小非负整数
	static public int getNotExistNumber(int arr[]) {

		// Expects ascending, distinct values; a gap is the first index i with arr[i] > i. An empty
		// array gives 0.
		if(arr.length <= 0)
			return 0;

		int ret = arr[0];
		// Example: [0,1,3] gives pivot (3+1)/2=2. arr[2]=3>2, so scanning 0..2 returns 2. For
		// [0,1,2], pivot is 1, the scan from 1 finds no gap, and 3 is returned.
		// A pivot past the end is held at the last slot, so [0,3,5] scans 0..2 and returns 1.
		int pivot = Math.min((arr[arr.length-1]+1) / 2, arr.length - 1);

		// A smallest value above 0 means 0 itself is free.
		if (ret > 0) return 0;

		if(pivot < arr.length){

			// With ascending distinct values, arr[pivot] > pivot means some slot up to pivot
			// skipped a number, so only 0..pivot is scanned; otherwise 0..pivot are all present
			// and the scan starts at pivot.
			if (arr[pivot] > pivot){
				for (int i = 0; i <= pivot; i++) {
					if (arr[i] > i)
						return i;
				}
			}
			else {
				for (int i = pivot; i < arr.length; i++) {
					if (arr[i] > i)
						return i;
				}
			}
		}

		// No gap found: 0..length-1 are all present, so the next free number is the length.
		return arr.length;
	}

	// 快速分区算法
	private int partition(int input[],int len,int start,int end,int pivot)
	{
		if(len > 0 &&start >=0 && end < len)
		{
			int index = start -1;
			for(;start <= end;start++)
			{
				if(input[start] <= pivot)
				{
					index ++;
					if(index != start)
					{
						int temp = input[start];
						input[start] = input[index];
						input[index] = temp;
					}
				}
			}
			return index;
		}
		return -1;
	}

    private int solution(int a[],int start,int end)
    {
        while(start<end)
    	{
			int pivot = (start + end) / 2; 
    		int ret = partition(a, a.length, start, end, pivot);
    		if(ret == pivot)//分区结果等于中点时，继续在右半部分查找
    		{
    			start = ret + 1;
    		}
    		else //利用二分来查找
    			end =ret;
		}
    	if(start == a[start])//判断A[start]是否等于start
		{
			return start+1;
		}
		else if(a[start] > start)
		{
			return start;
		}
    	return 0;
    }
	
	/**
	 * 表的字段类型
	 */
	public static class Fields{
		
		/**
		 * Type names are emitted verbatim into the column definition; only the character types and
		 * DECIMAL get a size suffix in toString.
		 */
		public static final String FIELD_TYPE_INT = "INT";
		public static final String FIELD_TYPE_INTEGER = "INTEGER";
		public static final String FIELD_TYPE_TINYINT = "TINYINT";
		public static final String FIELD_TYPE_SMALLINT = "SMALLINT";
		public static final String FIELD_TYPE_MEDIUMINT = "MEDIUMINT";
		public static final String FIELD_TYPE_BIGINT = "BIGINT";
		public static final String FIELD_TYPE_UNSIGNED_BIG_INT = "UNSIGNED BIG INT";
		public static final String FIELD_TYPE_INT2 = "INT2";
		public static final String FIELD_TYPE_INT8 = "INT8";
		public static final String FIELD_TYPE_CHARACTER = "CHARACTER";
		public static final String FIELD_TYPE_VARCHAR = "VARCHAR";
		public static final String FIELD_TYPE_VARYING_CHARACTER = "VARYING CHARACTER";
		public static final String FIELD_TYPE_NCHAR = "NCHAR";
		public static final String FIELD_TYPE_NATIVE_CHARACTER = "NATIVE CHARACTER";
		public static final String FIELD_TYPE_NVARCHAR = "NVARCHAR";
		public static final String FIELD_TYPE_TEXT = "TEXT";
		public static final String FIELD_TYPE_CLOB = "CLOB";
		public static final String FIELD_TYPE_BLOB = "BLOB";
		public static final String FIELD_TYPE_REAL = "REAL";
		public static final String FIELD_TYPE_DOUBLE = "DOUBLE";
		public static final String FIELD_TYPE_DOUBLE_PRECISION = "DOUBLE PRECISION";
		public static final String FIELD_TYPE_FLOAT = "FLOAT";
		public static final String FIELD_TYPE_NUMERIC = "NUMERIC";
		public static final String FIELD_TYPE_DECIMAL = "DECIMAL";
		public static final String FIELD_TYPE_BOOLEAN = "BOOLEAN";
		public static final String FIELD_TYPE_DATE = "DATE";
		public static final String FIELD_TYPEDATETIME = "DATETIME";
		
		private String FieldName; //字段名
		private String FieldType; //字段类型
		/**
		 * 0 means toString uses the type's default length.
		 */
		private int Size;  		  //字段长度
		/**
		 * Used only for DECIMAL; toString replaces a 0 here with 5.
		 */
		private int Precision = 10;//精度
		
		
		public Fields(){
		}
		
		public Fields(String FieldName, String FieldType){
			this.FieldName = FieldName;
			this.FieldType = FieldType;
		}
		
		public String getFieldName() {
			return FieldName;
		}
		
		public void setFieldName(String fieldName) {
			FieldName = fieldName;
		}
		
		public String getFieldType() {
			return FieldType;
		}
		
		public void setFieldType(String fieldType) {
			FieldType = fieldType;
		}
		
		public int getSize() {
			return Size;
		}
		
		public void setSize(int size) {
			Size = size;
		}

		public int getPrecision() {
			return Precision;
		}
		
		public void setPrecision(int precision) {
			Precision = precision;
		}
		
		public void setDecimalPrecision(int Size, int Precision) {
			this.Precision = Size;
			this.Size = Precision;
		}
				
		public String toString(){
			
			// Matching ignores case, but the suffix is appended to the type as written, e.g. field
			// name with "varchar" and Size 0 gives "name varchar(255)".
			String FieldType = this.FieldType.toUpperCase();
			
			if(FieldType.equals(FIELD_TYPE_CHARACTER)){
				this.FieldType += Size == 0 ? "(20)": "(" + Size + ")";

			}else if(FieldType.equals(FIELD_TYPE_VARCHAR)){
				this.FieldType += Size == 0 ? "(255)": "(" + Size + ")";
			}
			else if(FieldType.equals(FIELD_TYPE_VARYING_CHARACTER)){
				this.FieldType += Size == 0 ? "(255)": "(" + Size + ")";
			}
			else if(FieldType.equals(FIELD_TYPE_NCHAR)){
				this.FieldType += Size == 0 ? "(50)": "(" + Size + ")";
			}
			else if(FieldType.equals(FIELD_TYPE_NATIVE_CHARACTER)){
				this.FieldType += Size == 0 ? "(70)": "(" + Size + ")";
			}	
			else if(FieldType.equals(FIELD_TYPE_NVARCHAR)){
				this.FieldType += Size == 0 ? "(100)": "(" + Size + ")";
			}	
			else if(FieldType.equals(FIELD_TYPE_DECIMAL)){
				// DECIMAL is written as (Precision,Size), e.g. the default Precision 10 with Size
				// 2 gives DECIMAL(10,2).
				this.Precision = this.Precision == 0 ? 5 : this.Precision;
				this.FieldType += "(" + this.Precision + "," + Size + ")"; 
			}
			
			// Types without a suffix, such as INTEGER, come out as the name followed by the type.
			return this.FieldName + " " + this.FieldType;
		}
		
	}

}
