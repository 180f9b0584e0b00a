/*
 * Holds one local audio item: its keys, title, artist, path, suffix, album, size, selection flag
 * and progress. It is Parcelable, so it can be passed between Android components. writeToParcel
 * and the Parcel constructor must read and write the fields in exactly the same order and with the
 * same types. The album image bytes are left out of the parcel, so they are null on the receiving
 * side.
 */
package com.dalralio.music1.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Localmusicmodel implements Parcelable {
	/**
	 * Composite key; it stays empty unless the five-argument constructor or setMkey sets it.
	 */
	private String mkey="";
	private String uid;
	private String id;
	private int classifyId;
	private String localtitle;
	private String artist;
	private String path;
	private String suffix;
	private String album;
	private long size;
	private byte[] imgByteArray; //音频 album 的byte[]
	private boolean isSelected = false;//当前音频项是否被选中
	private int totalProgress;//总的进度

    /**
     * Reads fields in the order writeToParcel writes them; adding or reordering a field in one
     * place without the other shifts every later value.
     */
    public Localmusicmodel(Parcel in) {
    	mkey=in.readString();
    	uid=in.readString();
    	id=in.readString();
    	classifyId=in.readInt();
    	localtitle=in.readString();
    	artist=in.readString();
    	path=in.readString();
    	suffix=in.readString();
    	album=in.readString();
    	size=in.readLong();
    	totalProgress=in.readInt();
    	// The selection flag travels as an int: 1 restores true, and any other value gives false.
    	int num=in.readInt();
        if(num==1){
        	isSelected=true;
        }else{
        	isSelected=false;
        }
    }
	
    /**
     * Builds the key from uid and id joined by an underscore, so uid "7" and id "42" give "7_42".
     * Changing either value later with setUid or setId does not rebuild the key.
     */
    public Localmusicmodel(String uid,String id,String mname,String suffix,String path){
    	this.uid=uid;
    	this.id=id;
    	this.localtitle=mname;
    	this.suffix=suffix;
    	this.path=path;
    	this.mkey=uid+"_"+id;
    }
	public void Setlocaltitle(String localtitle){
		this.localtitle=localtitle;
	}
	public String Getlocaltitle(){
		return localtitle;
	}
	public void Setpath(String path){
		this.path=path;
	}
	public String Getpath(){
		return path;
	}
	
	public void Setartist(String artist){
		this.artist=artist;
	}
	public String Getartist(){
		return artist;
	}
	public void Setalbum(String album){
		this.album=album;
	}
	public String Getalbum(){
		return album;
	}
	public void Setsize(long size){
		this.size=size;
	}
	public long Getsize(){
		return size;
	}
	public byte[] getImgByteArray() {
		return imgByteArray;
	}

	public void setImgByteArray(byte[] imgByteArray) {
		this.imgByteArray = imgByteArray;
	}
	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}
	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	public int getTotalProgress() {
		return totalProgress;
	}

	public void setTotalProgress(int totalProgress) {
		this.totalProgress = totalProgress;
	}
	
    public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	public String getMkey() {
		return mkey;
	}
	public void setMkey(String mkey) {
		this.mkey = mkey;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public int getClassifyId() {
		return classifyId;
	}
	public void setClassifyId(int classifyId) {
		this.classifyId = classifyId;
	}
	/**
	 * Android uses this static CREATOR to rebuild instances from a Parcel and to allocate typed
	 * arrays.
	 */
	public static final Parcelable.Creator<Localmusicmodel> CREATOR = new Creator<Localmusicmodel>() {  
        @Override  
        public Localmusicmodel[] newArray(int size) {  
            return new Localmusicmodel[size];  
        }  
        @Override  
        public Localmusicmodel createFromParcel(Parcel in) {
            return new Localmusicmodel(in);  
        }  
    };

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mkey);
		dest.writeString(uid);
		dest.writeString(id);
		dest.writeInt(classifyId);
		dest.writeString(localtitle);
		dest.writeString(artist);
		dest.writeString(path);
		dest.writeString(suffix);
		dest.writeString(album);
		dest.writeLong(size);
		dest.writeInt(totalProgress);
		// Writes 1 for selected and 0 otherwise, matching the check in the Parcel constructor.
		if(isSelected){
			dest.writeInt(1);
		}else{
			dest.writeInt(0);
		}
	}
	
}
