/*
 * Holds a remote device's settings as one object: recording options in Record, mail alert options
 * in NetWork, identity strings in SystemInfo, plus lists of DeviceHDD and EncodeProfile entries.
 * Flat getters and setters on the outer object forward to whichever Record, NetWork or SystemInfo
 * it holds at call time, so callers can read and write fields without reaching into the parts.
 * Static helpers convert between selection indexes (the POS_RECORD_, RECORD_DURATION_ and
 * INTERVAL_ constants) and numeric times, and build display labels from app string resources.
 * cloneDeviceRemoteMagager copies another instance's values into this one, keeping the existing
 * part objects and rebuilding both lists.
 */
package com.elvoro.xenta.devicemanager;

import android.content.res.Resources;

import com.elvoro.xenta.R;
import com.elvoro.xenta.global.GlobalApplication;

import java.util.ArrayList;

/**
 * Each instance starts with its own default parts and empty lists; parts are shared between
 * instances only if a setter installs the same object in both.
 */
public class DeviceRemoteMagager {

    /**
     * Selection indexes for post-record time, in list order 0 to 3; getPostRecotTime maps them to
     * 60, 120, 300 and 600, and getPostRecordString labels them 1, 2, 5 and 10 minutes.
     */
    public static final int POS_RECORD_1 = 0;
    public static final int POS_RECORD_2 = 1;
    public static final int POS_RECORD_5 = 2;
    public static final int POS_RECORD_10 = 3;

    /**
     * Selection indexes for record duration; getRecordDurTime maps them to 30, 45 and 60, and
     * getRecordDurSelString labels each with the minute suffix.
     */
    public static final int RECORD_DURATION_30 = 0;
    public static final int RECORD_DURATION_45 = 1;
    public static final int RECORD_DURATION_60 = 2;

    /**
     * Selection indexes for the mail interval; getIntervalTime maps them to 3, 6, 30 and 60, and
     * getEmailIntervalString labels them 30 seconds and 1, 5 and 10 minutes.
     */
    public static final int INTERVAL_30_SEC = 0;
    public static final int INTERVAL_1_MIN = 1;
    public static final int INTERVAL_5_MIN = 2;
    public static final int INTERVAL_10_MIN = 3;

    /**
     * Profiles in list order; replaced wholesale by setEncodeProfiles, or emptied and refilled
     * with copies by the clone method.
     */
    private ArrayList<EncodeProfile> mEncodeProfiles;
    private Record              mRecord;
    private NetWork             mNetWork;
    private SystemInfo          mSystemInfo;
    /**
     * Disk entries; like the profile list, the clone method refills it with fresh DeviceHDD
     * copies.
     */
    private ArrayList<DeviceHDD>       mHDDs;

    /**
     * Record and NetWork are inner classes, so these two are bound to this instance; SystemInfo
     * and DeviceHDD need no outer instance.
     */
    public DeviceRemoteMagager() {
        mEncodeProfiles = new ArrayList<>();
        mRecord = new Record();
        mNetWork = new NetWork();
        mSystemInfo = new SystemInfo();
        mHDDs = new ArrayList<DeviceHDD>();
    }

    /**
     * Copies in place: Record, NetWork and SystemInfo keep their identity and take the source's
     * values field by field, so references already handed out see the new values. Both sides must
     * hold non-null parts. The lists get new element objects, so later edits to the source's disks
     * or profiles do not reach this copy.
     */
    public void cloneDeviceRemoteMagager(DeviceRemoteMagager deviceRemoteMagager){
        getRecord().cloneRecord(deviceRemoteMagager.getRecord());
        getNetWork().cloneNetWork(deviceRemoteMagager.getNetWork());
        getSystemInfo().cloneSystem(deviceRemoteMagager.getSystemInfo());
        // Clearing first drops any disk missing from the source; a source with two disks always
        // leaves exactly two here.
        getDeviceHDDs().clear();
        ArrayList<DeviceHDD> hdds = deviceRemoteMagager.getDeviceHDDs();
        // A null source disk list leaves this list empty instead of failing; a null entry inside
        // it becomes a default DeviceHDD, because cloneHDD ignores null.
        if (hdds != null) {
            DeviceHDD deviceHDD;
            for (int i = 0; i < hdds.size(); i++) {
                deviceHDD = new DeviceHDD();
                deviceHDD.cloneHDD(hdds.get(i));
                getDeviceHDDs().add(deviceHDD);
            }
        }

        // Unlike the disk list, the source's profile list is read without a null check, so it must
        // be non-null. Each profile is copied through EncodeProfile.clone into a new object.
        getEncodeProfiles().clear();
        for (int i = 0; i < deviceRemoteMagager.getEncodeProfiles().size(); i++) {
            EncodeProfile getEncodeProfile = deviceRemoteMagager.getEncodeProfiles().get(i);
            EncodeProfile encodeProfile = new EncodeProfile();
            encodeProfile.clone(getEncodeProfile);
            getEncodeProfiles().add(encodeProfile);
        }
    }

    /**
     * Stores the caller's list itself, so the caller's later changes show here and the clone
     * method will clear that same list.
     */
    public void setEncodeProfiles(ArrayList<EncodeProfile> encodeProfiles) {
        this.mEncodeProfiles = encodeProfiles;
    }

    /**
     * Returns the live list, not a copy; the clone method adds to it directly through this getter.
     */
    public ArrayList<EncodeProfile> getEncodeProfiles() {
        return mEncodeProfiles;
    }

    public Record getRecord() {
        return mRecord;
    }

    public void setRecord(Record record) {
        mRecord = record;
    }

    public NetWork getNetWork() {
        return mNetWork;
    }

    public void setNetWork(NetWork netWork) {
        mNetWork = netWork;
    }

    public SystemInfo getSystemInfo() {
        return mSystemInfo;
    }

    public void setSystemInfo(SystemInfo systemInfo) {
        mSystemInfo = systemInfo;
    }

    /**
     * Live list, as with getEncodeProfiles; callers editing it change this object's disks.
     */
    public ArrayList<DeviceHDD> getDeviceHDDs() {
        return mHDDs;
    }

    /**
     * Keeps the given reference; a list shared with another instance is cleared and refilled
     * whenever either one is cloned into.
     */
    public void setDeviceHDDs(ArrayList<DeviceHDD> hdds) {
        this.mHDDs = hdds;
    }


    /**
     * The flat accessors from here forward to the Record held at call time; after setRecord they
     * act on the new object.
     */
    public void setIsOverWrite(Boolean isOverWrite) {
        mRecord.setIsOverWrite(isOverWrite);
    }

    public Boolean getIsOverWrite() {
        return mRecord.getIsOverWrite();
    }

    /**
     * NetWork-backed accessors; each reads or writes the current mNetWork, so values set here
     * appear in cloneNetWork copies and in NetWork.toString.
     */
    public void setIsEnableSSl(Boolean isEnableSSl) {
        mNetWork.setIsEnableSSl(isEnableSSl);
    }

    public Boolean getIsEnableSSl() {
        return mNetWork.getIsEnableSSl();
    }

    public void setIsAttachPictrue(Boolean isAttachPictrue) {
        mNetWork.setIsAttachPictrue(isAttachPictrue);
    }

    public Boolean getIsAttachPictrue() {
        return mNetWork.getIsAttachPictrue();
    }

    public void setSMTPServer(String sMTPServer) {
        mNetWork.setSMTPServer(sMTPServer);
    }

    public String getSMTPServer() {
        return mNetWork.getSMTPServer();
    }

    public void setSMTPPort(String sMTPPort) {
        mNetWork.setSMTPPort(sMTPPort);
    }

    public String getSMTPPort() {
        return mNetWork.getSMTPPort();
    }

    public void setSenderAddr(String senderAddr) {
        mNetWork.setSenderAddr(senderAddr);
    }

    public String getSenderAddr() {
        return mNetWork.getSenderAddr();
    }

    public void setPassword(String password) {
        mNetWork.setPassword(password);
    }

    public String getPassword() {
        return mNetWork.getPassword();
    }

    public void setRecAdd1(String recAdd1) {
        mNetWork.setRecAdd1(recAdd1);
    }

    public String getRecAdd1() {
        return mNetWork.getRecAdd1();
    }

    public void setRecAdd2(String recAdd2) {
        mNetWork.setRecAdd2(recAdd2);
    }

    public String getRecAdd2() {
        return mNetWork.getRecAdd2();
    }

    public void setRecAdd3(String recAdd3) {
        mNetWork.setRecAdd3(recAdd3);
    }

    public String getRecAdd3() {
        return mNetWork.getRecAdd3();
    }

    /**
     * Takes a selection index such as INTERVAL_1_MIN, stored unchecked; getIntervalTime converts
     * it to a number.
     */
    public void setInterval(int interval) {
        mNetWork.setInterval(interval);
    }

    public int getInterval() {
        return mNetWork.getInterval();
    }


    public void setIsPreRecord(Boolean isPreRecord) {
        mRecord.setIsPreRecord(isPreRecord);
    }

    public Boolean getIsPreRecord() {
        return mRecord.getIsPreRecord();
    }

    /**
     * Takes a POS_RECORD_ index; getPostRecotTime turns it into a value from 60 to 600.
     */
    public void setPostRecordSel(int postRecordSel) {
        mRecord.setPostRecordSel(postRecordSel);
    }

    public int getPostRecordSel() {
        return mRecord.getPostRecordSel();
    }

    /**
     * Takes a RECORD_DURATION_ index, stored unchecked.
     */
    public void setRecordDurSel(int recordDurSel) {
        mRecord.setRecordDurSel(recordDurSel);
    }

    public int getRecordDurSel() {
        return mRecord.getRecordDurSel();
    }

    /**
     * Reverse of getPostRecotTime: 300 gives POS_RECORD_5. Any value other than 60, 120, 300 or
     * 600, such as 90, falls back to POS_RECORD_1.
     */
    public static int getPostRecorSelInt(int sec) {
        int ret = POS_RECORD_1;
        if (60 == sec) {
            ret = POS_RECORD_1;
        } else if (120 == sec) {
            ret = POS_RECORD_2;
        } else if (300 == sec) {
            ret = POS_RECORD_5;
        } else if (600 == sec) {
            ret = POS_RECORD_10;
        }
        return ret;
    }

    /**
     * Index to time; an index outside 0 to 3, such as 7, yields 60, the same as POS_RECORD_1. For
     * the four listed values the two methods round-trip.
     */
    public static int getPostRecotTime(int postRecordSel) {
        int ret = 60;
        if (POS_RECORD_1 == postRecordSel) {
            ret = 60;
        } else if (POS_RECORD_2 == postRecordSel) {
            ret = 120;
        } else if (POS_RECORD_5 == postRecordSel) {
            ret = 300;
        } else if (POS_RECORD_10 == postRecordSel) {
            ret = 600;
        }
        return ret;
    }

    /**
     * Unmatched input returns 0, which equals RECORD_DURATION_30; 45 gives RECORD_DURATION_45.
     */
    public static int getRecordDurSelInt(int sec) {
        int ret = 0;
        if (30 == sec) {
            ret = RECORD_DURATION_30;
        } else if(45 == sec){
            ret = RECORD_DURATION_45;
        } else if(60 == sec){
            ret = RECORD_DURATION_60;
        }
        return ret;
    }
    /**
     * Compares its argument against the RECORD_DURATION_ constants; RECORD_DURATION_60 gives 60,
     * and anything unmatched gives 30.
     */
    public static int getRecordDurTime(int postRecordSel) {
        int ret = 30;
        if (RECORD_DURATION_30 == postRecordSel) {
            ret = 30;
        } else if(RECORD_DURATION_45 == postRecordSel){
            ret = 45;
        } else if(RECORD_DURATION_60 == postRecordSel){
            ret = 60;
        }
        return ret;
    }

    /**
     * Maps 3, 6, 30 and 60 to INTERVAL_30_SEC, INTERVAL_1_MIN, INTERVAL_5_MIN and INTERVAL_10_MIN,
     * so 30 returns INTERVAL_5_MIN. Other inputs give INTERVAL_30_SEC.
     */
    public static int getIntervalSelInt(int sec) {
        int ret = INTERVAL_30_SEC;
        if (3 == sec) {
            ret = INTERVAL_30_SEC;
        } else if (6 == sec) {
            ret = INTERVAL_1_MIN;
        } else if (30 == sec) {
            ret = INTERVAL_5_MIN;
        } else if (60 == sec) {
            ret = INTERVAL_10_MIN;
        }
        return ret;
    }

    /**
     * Inverse of getIntervalSelInt, round-tripping its four values; an unknown index yields 3.
     */
    public static int getIntervalTime(int intervalSel) {
        int ret = 3;
        if (INTERVAL_30_SEC == intervalSel) {
            ret = 3;
        } else if (INTERVAL_1_MIN == intervalSel) {
            ret = 6;
        } else if (INTERVAL_5_MIN == intervalSel) {
            ret = 30;
        } else if (INTERVAL_10_MIN == intervalSel) {
            ret = 60;
        }
        return ret;
    }

    /**
     * Needs GlobalApplication's instance to be set up, since it loads the localized minute suffix
     * from its base context on each call. POS_RECORD_5 gives 5 followed by that suffix; an unknown
     * index falls back to the 1-minute label.
     */
    public static String getPostRecordString(int postRecordSel) {
        Resources resources = GlobalApplication.getInstance().getBaseContext().getResources();
        String mPostRecord = "";
        String min = resources.getString(R.string.remote_config_record_dura_min);
        if (postRecordSel == POS_RECORD_1) {
            mPostRecord = "1" + min;
        } else if (POS_RECORD_2 == postRecordSel) {
            mPostRecord = "2" + min;
        } else if (POS_RECORD_5 == postRecordSel) {
            mPostRecord = "5" + min;
        } else if (POS_RECORD_10 == postRecordSel) {
            mPostRecord = "10" + min;
        } else {
            mPostRecord = "1" + min;
        }
        return mPostRecord;
    }


    /**
     * Same resource lookup as getPostRecordString; RECORD_DURATION_45 gives 45 with the minute
     * suffix, and unknown indexes are labelled 30.
     */
    public static String getRecordDurSelString(int postRecordSel) {
        Resources resources = GlobalApplication.getInstance().getBaseContext().getResources();
        String mPostRecord = "";
        String min = resources.getString(R.string.remote_config_record_dura_min);
        if (postRecordSel == RECORD_DURATION_30) {
            mPostRecord = "30" + min;
        } else if (RECORD_DURATION_45 == postRecordSel) {
            mPostRecord = "45" + min;
        } else if (RECORD_DURATION_60 == postRecordSel) {
            mPostRecord = "60" + min;
        } else {
            mPostRecord = "30" + min;
        }
        return mPostRecord;
    }


    /**
     * SystemInfo-backed accessors, forwarding to the current mSystemInfo.
     */
    public void setDeviceName(String deviceName) {
        mSystemInfo.setDeviceName(deviceName);
    }

    public String getDeviceName() {
        return mSystemInfo.getDeviceName();
    }

    public void setModel(String model) {
        mSystemInfo.setModel(model);
    }

    public String getModel() {
        return mSystemInfo.getModel();
    }

    public void setBuildNo(String buildNo) {
        mSystemInfo.setBuildNo(buildNo);
    }

    public String getBuildNo() {
        return mSystemInfo.getBuildNo();
    }

    public void setHwNo(String hwNo) {
        mSystemInfo.setHwNo(hwNo);
    }

    public String getHwNo() {
        return mSystemInfo.getHwNo();
    }

    public void setCfgVer(String cfgVer) {
        mSystemInfo.setCfgVer(cfgVer);
    }

    public String getCfgVer() {
        return mSystemInfo.getCfgVer();
    }

    public void setFwVer(String fwVer) {
        mSystemInfo.setFwVer(fwVer);
    }

    public String getFwVer() {
        return mSystemInfo.getFwVer();
    }

    public void setDetails(String details) {
        mSystemInfo.setDetails(details);
    }

    public String getDetails() {
        return mSystemInfo.getDetails();
    }

    /**
     * Loads both the minute and the second suffix; only INTERVAL_30_SEC uses the second suffix,
     * giving 30 plus it, while INTERVAL_1_MIN gives 1 plus the minute suffix. An unknown index is
     * labelled as 1 minute.
     */
    public static String getEmailIntervalString(int interval) {
        Resources resources = GlobalApplication.getInstance().getBaseContext().getResources();
        String mPostRecord = "";
        String min = resources.getString(R.string.remote_config_record_dura_min);
        String sec = resources.getString(R.string.remote_config_email_sec);
        if (interval == INTERVAL_30_SEC) {
            mPostRecord = "30" + sec;
        } else if (INTERVAL_1_MIN == interval) {
            mPostRecord = "1" + min;
        } else if (INTERVAL_5_MIN == interval) {
            mPostRecord = "5" + min;
        } else if (INTERVAL_10_MIN == interval) {
            mPostRecord = "10" + min;
        } else {
            mPostRecord = "1" + min;
        }
        return mPostRecord;
    }

    /**
     * Inner class: creating one needs an enclosing DeviceRemoteMagager, as in outer.new Record().
     * Holds two flags plus two selection indexes.
     */
    public class Record {

        private Boolean mIsOverWrite;
        private Boolean mIsPreRecord;
        private int mPostRecordSel;
        private int mRecordDurSel;

        /**
         * Both flags start on and both indexes start at 0, which is POS_RECORD_1 and
         * RECORD_DURATION_30.
         */
        public Record() {
            mIsOverWrite    = true;
            mIsPreRecord    = true;
            mPostRecordSel  = 0;
            mRecordDurSel   = 0;
        }

        /**
         * Copies through the setters, so the source must be non-null; a null Boolean flag in the
         * source is copied as null.
         */
        public void cloneRecord(Record record) {
            setIsOverWrite(record.getIsOverWrite());
            setIsPreRecord(record.getIsPreRecord());
            setPostRecordSel(record.getPostRecordSel());
            setRecordDurSel(record.getRecordDurSel());
        }

        public void setIsOverWrite(Boolean isOverWrite) {
            mIsOverWrite = isOverWrite;
        }

        public Boolean getIsOverWrite() {
            return mIsOverWrite;
        }


        public void setIsPreRecord(Boolean isPreRecord) {
            mIsPreRecord = isPreRecord;
        }

        public Boolean getIsPreRecord() {
            return mIsPreRecord;
        }

        public void setPostRecordSel(int postRecordSel) {
            mPostRecordSel = postRecordSel;
        }

        public int getPostRecordSel() {
            return mPostRecordSel;
        }


        public void setRecordDurSel(int recordDurSel) {
            mRecordDurSel = recordDurSel;
        }

        public int getRecordDurSel() {
            return mRecordDurSel;
        }

        /**
         * Debug text; packTime and postTime print the raw selection indexes, not seconds.
         */
        @Override
        public String toString(){
            String log = "isOver: " + mIsOverWrite
                                    + " packTime: " + mRecordDurSel
                                    + " postTime " + mPostRecordSel
                                    + " isPre " + mIsPreRecord;
            return log;
        }
    }

    /**
     * Inner class like Record, holding mail alert settings; its interval is an INTERVAL_ index,
     * not a time.
     */
    public class NetWork {

        private Boolean mIsEnableSSl;
        private Boolean mIsAttachPictrue;
        private String mSMTPServer;
        private String mSMTPPort;
        private String mSenderAddr;
        private String mPassword;
        private String mRecAdd1;
        private String mRecAdd2;
        private String mRecAdd3;
        private int mInterval;

        /**
         * Turns both flags on, gives each text field a distinct digit string, and starts the
         * interval at INTERVAL_30_SEC.
         */
        public NetWork() {
            mIsEnableSSl        = true;
            mIsAttachPictrue    = true;
            mSMTPServer         = "1";
            mSMTPPort           = "2";
            mSenderAddr         = "3";
            mPassword           = "4";
            mRecAdd1            = "5";
            mRecAdd2            = "6";
            mRecAdd3            = "7";
            mInterval           = INTERVAL_30_SEC;
        }

        /**
         * Stores each argument as given, with no checks; the last string needs this. because its
         * parameter shares the field's name and would otherwise assign to itself.
         */
        public NetWork(Boolean isEnableSSl,
                       Boolean isAttachPictrue,
                       String SMTPServer,
                       String SMTPPort,
                       String senderAddr,
                       String password,
                       String recAdd1,
                       String recAdd2,
                       String mRecAdd3,
                       int interval) {

            mIsEnableSSl = isEnableSSl;
            mIsAttachPictrue = isAttachPictrue;
            mSMTPServer = SMTPServer;
            mSMTPPort = SMTPPort;
            mSenderAddr = senderAddr;
            mPassword = password;
            mRecAdd1 = recAdd1;
            mRecAdd2 = recAdd2;
            this.mRecAdd3 = mRecAdd3;
            mInterval = interval;
        }

        /**
         * Copies all ten fields through the setters; the argument must be non-null.
         */
        public void cloneNetWork(NetWork newNetWork) {
            setIsEnableSSl(newNetWork.getIsEnableSSl());
            setIsAttachPictrue(newNetWork.getIsAttachPictrue());
            setSMTPServer(newNetWork.getSMTPServer());
            setSMTPPort(newNetWork.getSMTPPort());
            setSenderAddr(newNetWork.getSenderAddr());
            setPassword(newNetWork.getPassword());
            setRecAdd1(newNetWork.getRecAdd1());
            setRecAdd2(newNetWork.getRecAdd2());
            setRecAdd3(newNetWork.getRecAdd3());
            setInterval(newNetWork.getInterval());
        }

        public void setIsEnableSSl(Boolean isEnableSSl) {
            mIsEnableSSl = isEnableSSl;
        }

        public Boolean getIsEnableSSl() {
            return mIsEnableSSl;
        }

        public void setIsAttachPictrue(Boolean isAttachPictrue) {
            mIsAttachPictrue = isAttachPictrue;
        }

        public Boolean getIsAttachPictrue() {
            return mIsAttachPictrue;
        }

        public void setSMTPServer(String sMTPServer) {
            mSMTPServer = sMTPServer;
        }

        public String getSMTPServer() {
            return mSMTPServer;
        }

        public void setSMTPPort(String sMTPPort) {
            mSMTPPort = sMTPPort;
        }

        public String getSMTPPort() {
            return mSMTPPort;
        }

        public void setSenderAddr(String senderAddr) {
            mSenderAddr = senderAddr;
        }

        public String getSenderAddr() {
            return mSenderAddr;
        }

        public void setPassword(String password) {
            mPassword = password;
        }

        public String getPassword() {
            return mPassword;
        }

        public void setRecAdd1(String recAdd1) {
            mRecAdd1 = recAdd1;
        }

        public String getRecAdd1() {
            return mRecAdd1;
        }

        public void setRecAdd2(String recAdd2) {
            mRecAdd2 = recAdd2;
        }

        public String getRecAdd2() {
            return mRecAdd2;
        }

        public void setRecAdd3(String recAdd3) {
            mRecAdd3 = recAdd3;
        }

        public String getRecAdd3() {
            return mRecAdd3;
        }

        public void setInterval(int interval) {
            mInterval = interval;
        }

        public int getInterval() {
            return mInterval;
        }

        /**
         * Debug text built from every field, with the interval as its raw index.
         */
        @Override
        public String toString() {
            String log = "adrrAccount: " + mSenderAddr
                    + " adrrPssw: " + mPassword
                    + " recAddr1 " + mRecAdd1
                    + " recAddr2 " + mRecAdd2
                    + " recAddr3 " + mRecAdd3
                    + " bySmtpServer " + mSMTPServer
                    + " portString " + mSMTPPort
                    + " isSSL " + mIsEnableSSl
                    + " isAttach " + mIsAttachPictrue
                    + " interval " + mInterval;
            return log;
        }
    }

    /**
     * Static nested class, so it can be created without an outer instance, as the clone method
     * does for each disk copy.
     */
    public static class DeviceHDD {
        private String mHDDLable;
        private int mHDDCapacity;
        private Boolean mHDDFomat;
        private Boolean mHDDMout;
        private int mHDDFreespace;

        /**
         * Empty label, zero capacity and free space, and both flags on.
         */
        public DeviceHDD() {
            mHDDLable = "";
            mHDDCapacity = 0;
            mHDDFomat = true;
            mHDDMout = true;
            mHDDFreespace = 0;
        }

        public DeviceHDD(String HDDLable,
                         int HDDCapacity,
                         Boolean HDDFomat,
                         Boolean HDDMout,
                         int HDDFreespace) {
            mHDDLable = HDDLable;
            mHDDCapacity = HDDCapacity;
            mHDDFomat = HDDFomat;
            mHDDMout = HDDMout;
            mHDDFreespace = HDDFreespace;
        }

        /**
         * A null argument leaves this disk unchanged rather than throwing.
         */
        public void cloneHDD(DeviceHDD deviceHDD) {
            if (deviceHDD != null) {
                setHDDLable(deviceHDD.getHDDLable());
                setHDDCapacity(deviceHDD.getHDDCapacity());
                setHDDFomat(deviceHDD.getHDDFomat());
                setHDDMout(deviceHDD.getHDDMout());
                setHDDFreespace(deviceHDD.getHDDFreespace());
            }
        }

        public void setHDDLable(String HDDLable) {
            mHDDLable = HDDLable;
        }

        public String getHDDLable() {
            return mHDDLable;
        }

        public void setHDDCapacity(int HDDCapacity) {
            mHDDCapacity = HDDCapacity;
        }

        public int getHDDCapacity() {
            return mHDDCapacity;
        }

        public void setHDDFomat(Boolean HDDFomat) {
            mHDDFomat = HDDFomat;
        }

        public Boolean getHDDFomat() {
            return mHDDFomat;
        }

        public void setHDDMout(Boolean HDDMout) {
            mHDDMout = HDDMout;
        }

        public Boolean getHDDMout() {
            return mHDDMout;
        }

        public void setHDDFreespace(int HDDFreespace) {
            mHDDFreespace = HDDFreespace;
        }

        public int getHDDFreespace() {
            return mHDDFreespace;
        }
    }

    /**
     * Static nested class of seven string fields, copied by reference.
     */
    public static class SystemInfo {
        private String mDeviceName;
        private String mModel;
        private String mBuildNo;
        private String mHwNo;
        private String mCfgVer;
        private String mFwVer;
        private String mDetails;

        /**
         * Every field starts as an empty string, so getters return non-null until a setter or
         * cloneSystem stores null.
         */
        public SystemInfo() {
            mDeviceName = "";
            mModel = "";
            mBuildNo = "";
            mHwNo = "";
            mCfgVer = "";
            mFwVer = "";
            mDetails = "";
        }

        public SystemInfo(String deviceName,
                          String model,
                          String buildNo,
                          String hwNo,
                          String cfgVer,
                          String fwVer,
                          String details) {
            mDeviceName = deviceName;
            mModel = model;
            mBuildNo = buildNo;
            mHwNo = hwNo;
            mCfgVer = cfgVer;
            mFwVer = fwVer;
            mDetails = details;
        }

        /**
         * Field-by-field copy through the setters; the argument must be non-null.
         */
        public void cloneSystem(SystemInfo systemInfo)
        {
            setDeviceName(systemInfo.getDeviceName());
            setModel(systemInfo.getModel());
            setBuildNo(systemInfo.getBuildNo());
            setHwNo(systemInfo.getHwNo());
            setCfgVer(systemInfo.getCfgVer());
            setFwVer(systemInfo.getFwVer());
            setDetails(systemInfo.getDetails());
        }

        public void setDeviceName(String deviceName) {
            mDeviceName = deviceName;
        }

        public String getDeviceName() {
            return mDeviceName;
        }

        public void setModel(String model) {
            mModel = model;
        }

        public String getModel() {
            return mModel;
        }

        public void setBuildNo(String buildNo) {
            mBuildNo = buildNo;
        }

        public String getBuildNo() {
            return mBuildNo;
        }

        public void setHwNo(String hwNo) {
            mHwNo = hwNo;
        }

        public String getHwNo() {
            return mHwNo;
        }

        public void setCfgVer(String cfgVer) {
            mCfgVer = cfgVer;
        }

        public String getCfgVer() {
            return mCfgVer;
        }

        public void setFwVer(String fwVer) {
            mFwVer = fwVer;
        }

        public String getFwVer() {
            return mFwVer;
        }

        public void setDetails(String details) {
            mDetails = details;
        }

        public String getDetails() {
            return mDetails;
        }

        /**
         * Debug text labelled with the field names, in declaration order.
         */
        @Override
        public String toString() {
            String log = "mDeviceName: " + mDeviceName
                    + " mModel: " + mModel
                    + " mBuildNo " + mBuildNo
                    + " mHwNo " + mHwNo
                    + " mCfgVer " + mCfgVer
                    + " mFwVer " + mFwVer
                    + " mDetails " + mDetails;
            return log;
        }
    }

}
