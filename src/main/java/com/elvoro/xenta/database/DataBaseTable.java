package com.elvoro.xenta.database;

import java.util.ArrayList;

/**
 * Holds a database name, a table name and a list of column names. Nothing in this class checks or
 * uses them.
 */
public class DataBaseTable {
	// database name
	/**
	 * name of database
	 */
	private String mDBName;

	// table name
	/**
	 * name of table
	 */
	private String mTableName;

	// columns in the table
	/**
	 * columns arrayList in the table
	 */
	private ArrayList<String> mColList;
	
	public DataBaseTable() {
		mDBName = "";
		mTableName = "";
		mColList = new ArrayList<String>();
	}

	public DataBaseTable(String dbName, String tableName,
			ArrayList<String> colList) {
		mDBName = dbName;
		mTableName = tableName;
		// The caller's list is kept by reference, so later changes to it show through getColList.
		mColList = colList;
	}

	public void setDBName(String dBName) {
		mDBName = dBName;
	}

	public String getDBName() {
		return mDBName;
	}

	public void setTableName(String tableName) {
		mTableName = tableName;
	}

	public String getTableName() {
		return mTableName;
	}

	public void setColList(ArrayList<String> colList) {
		mColList = colList;
	}

	public ArrayList<String> getColList() {
		return mColList;
	}

}
