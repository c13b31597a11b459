/*
 * Two enums each pair every constant with a name string and an integer ID, and their toString
 * shows both after the constant name.
 */
package com.elvoro.xenta.util;

public class FinalInfo {

	public enum GROUPTYPE

	{
		/**
		 * IDs run 0 to 3 in declaration order, matching the ordinals, but they are stored
		 * separately.
		 */
		FAVORITE("FAVORITE", 0), DEVICE("DEVICE", 1), PLAY_BACK_START_TIME("PLAY_BACK_START_TIME", 2), PLAY_BACK_END_TIME("PLAY_BACK_END_TIME", 3);

		private String mGroupTypeName;
		private int mGroupTypeID;

		GROUPTYPE(String typeName, int typeID)
		{
			mGroupTypeName = typeName;
			mGroupTypeID = typeID;
		}

		/**
		 * Builds text such as FAVORITE(FAVORITE,0) from the constant name given by
		 * super.toString(), then the stored name and ID.
		 */
		public String toString()
		{
			StringBuilder sb = new StringBuilder(super.toString());
			sb.append("(");
			sb.append(mGroupTypeName);
			sb.append(",");
			sb.append(mGroupTypeID);
			sb.append(")");
			return sb.toString();
		}

	}

	public enum MAIN_ACTIVITY_ENUM

	{
		LIVE("LIVE", 0), PLAYBACK("PLAYBACK", 1), DEVICEMANAGER("DEVICEMANAGER", 2), CONFIGURE("CONFIGURE", 3);

		private String mMain_Activity_Name;
		private int mMain_Activity_ID;

		MAIN_ACTIVITY_ENUM(String mainName, int mainID)
		{
			mMain_Activity_Name = mainName;
			mMain_Activity_ID = mainID;
		}

		/**
		 * Uses the same format as GROUPTYPE, for example PLAYBACK(PLAYBACK,1).
		 */
		public String toString()
		{
			StringBuilder sb = new StringBuilder(super.toString());
			sb.append("(");
			sb.append(mMain_Activity_Name);
			sb.append(",");
			sb.append(mMain_Activity_ID);
			sb.append(")");
			return sb.toString();
		}

	}

}
