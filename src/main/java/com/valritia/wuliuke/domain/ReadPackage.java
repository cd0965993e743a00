/*
 * Carries a flag string and one activity record, and lets that record travel through an Android
 * Parcel. InfoEntity writes its eight strings and then its advertiser list in a fixed order. Its
 * Parcel constructor reads them back in that same order, so the two must always change together.
 * ReadPackage's own writeToParcel and Parcel constructor apply the same scheme one level up: they
 * write the flag and then the entity along with its class name. Advertiser entries travel inside
 * the list as serialized Java objects, not as Parcelables.
 */
package com.valritia.wuliuke.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReadPackage {

    /**
     * Both fields start null. A null info survives the parcel round trip as null, because
     * writeParcelable records a null marker and readParcelable returns null for it.
     */
    private String flag;
    private InfoEntity info;

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setInfo(InfoEntity info) {
        this.info = info;
    }

    public String getFlag() {
        return flag;
    }

    public InfoEntity getInfo() {
        return info;
    }

    public ReadPackage() {
    }

    /**
     * Activity record in which every scalar is a String, starttime and endtime included, so no
     * date parsing happens here.
     */
    public static class InfoEntity implements  Parcelable{

        private String activityname;
        private String activityslogen;
        private String activityurl;
        private String bgimg;
        private String buttonname;
        private String endtime;
        private String icon;
        private String starttime;
        private List<AdvertiserEntity> advertiser;

        public void setActivityname(String activityname) {
            this.activityname = activityname;
        }

        public void setActivityslogen(String activityslogen) {
            this.activityslogen = activityslogen;
        }

        public void setActivityurl(String activityurl) {
            this.activityurl = activityurl;
        }

        public void setBgimg(String bgimg) {
            this.bgimg = bgimg;
        }

        public void setButtonname(String buttonname) {
            this.buttonname = buttonname;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setStarttime(String starttime) {
            this.starttime = starttime;
        }

        public void setAdvertiser(List<AdvertiserEntity> advertiser) {
            this.advertiser = advertiser;
        }

        public String getActivityname() {
            return activityname;
        }

        public String getActivityslogen() {
            return activityslogen;
        }

        public String getActivityurl() {
            return activityurl;
        }

        public String getBgimg() {
            return bgimg;
        }

        public String getButtonname() {
            return buttonname;
        }

        public String getEndtime() {
            return endtime;
        }

        public String getIcon() {
            return icon;
        }

        public String getStarttime() {
            return starttime;
        }

        public List<AdvertiserEntity> getAdvertiser() {
            return advertiser;
        }

        /**
         * Returns 0 because writeToParcel writes no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The write order is the wire format: the Parcel constructor reads the same eight strings
         * and then the list in exactly this sequence. Adding, removing or reordering a field must
         * be done in both places, or every later value shifts.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.activityname);
            dest.writeString(this.activityslogen);
            dest.writeString(this.activityurl);
            dest.writeString(this.bgimg);
            dest.writeString(this.buttonname);
            dest.writeString(this.endtime);
            dest.writeString(this.icon);
            dest.writeString(this.starttime);
            // writeList writes each element by its runtime type. AdvertiserEntity is
            // Serializable, so each entry is written as a serialized object. A null list is
            // written as a null marker.
            dest.writeList(this.advertiser);
        }

        public InfoEntity() {
        }

        /**
         * Parcel values carry no names, so reading in any other order than writeToParcel's would
         * silently put strings into the wrong fields.
         */
        protected InfoEntity(Parcel in) {
            this.activityname = in.readString();
            this.activityslogen = in.readString();
            this.activityurl = in.readString();
            this.bgimg = in.readString();
            this.buttonname = in.readString();
            this.endtime = in.readString();
            this.icon = in.readString();
            this.starttime = in.readString();
            // A fresh list is needed because readList appends into the list it is given. As a
            // result the rebuilt field is never null, and a list written as null comes back empty.
            this.advertiser = new ArrayList<AdvertiserEntity>();
            // Elements are resolved through the class loader of AdvertiserEntity.
            in.readList(this.advertiser, AdvertiserEntity.class.getClassLoader());
        }

        /**
         * Android looks up this static field by name to rebuild an InfoEntity from a Parcel.
         * newArray returns an array of the given size with every slot null.
         */
        public static final Creator<InfoEntity> CREATOR = new Creator<InfoEntity>() {
            public InfoEntity createFromParcel(Parcel source) {
                return new InfoEntity(source);
            }

            public InfoEntity[] newArray(int size) {
                return new InfoEntity[size];
            }
        };

        /**
         * Each field is a String and stays null until set.
         */
        public static class AdvertiserEntity implements Serializable {

            private String id;
            private String logo;
            private String realname;
            private String shortname;

            public void setId(String id) {
                this.id = id;
            }

            public void setLogo(String logo) {
                this.logo = logo;
            }

            public void setRealname(String realname) {
                this.realname = realname;
            }

            public void setShortname(String shortname) {
                this.shortname = shortname;
            }

            public String getId() {
                return id;
            }

            public String getLogo() {
                return logo;
            }

            public String getRealname() {
                return realname;
            }

            public String getShortname() {
                return shortname;
            }
        }
    }

    /**
     * Returns 0 because nothing written below is a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the flag first and then info; writeParcelable stores InfoEntity's class name ahead of
     * its fields.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.flag);
        dest.writeParcelable(this.info, 0);
    }

    /**
     * Reads in the order writeToParcel wrote. InfoEntity's class loader lets readParcelable
     * resolve the stored class name and reach InfoEntity.CREATOR.
     */
    protected ReadPackage(Parcel in) {
        this.flag = in.readString();
        this.info = in.readParcelable(InfoEntity.class.getClassLoader());
    }

    /**
     * Rebuilds a ReadPackage through the protected Parcel constructor; newArray returns
     * null-filled arrays of the requested size.
     */
    public static final Parcelable.Creator<ReadPackage> CREATOR = new Parcelable.Creator<ReadPackage>() {
        public ReadPackage createFromParcel(Parcel source) {
            return new ReadPackage(source);
        }

        public ReadPackage[] newArray(int size) {
            return new ReadPackage[size];
        }
    };
}
