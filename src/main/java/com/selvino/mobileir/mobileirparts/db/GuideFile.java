/*
 * A plain data holder for one record, with two groups of fields: an upload-style group (id through
 * description) and a capture-style group (_id through paletteArrayListPoint). Instances are filled
 * either by the full constructor, by the short capture constructor, or by the no-arg constructor
 * followed by setters. Fields have no logic beyond plain get and set. Field initializers supply a
 * few defaults, and the constructors that assign those fields replace them with whatever is
 * passed, including null.
 */
package com.selvino.mobileir.mobileirparts.db;

public class GuideFile {
    /**
     * id and uid are primitive ints, so they read as 0 rather than null when never set, unlike
     * every boxed field here.
     */
    private int id;
    private int uid;
    private String mark;
    /**
     * Both the no-arg and the short constructor keep this "guide" default; the full constructor
     * replaces it with its md5 argument.
     */
    private String md5 = "guide";
    private Integer file_type;
    private String file_name;
    private String file_ext;
    private Long file_size;
    private String thumb_mark;
    private String thumb_md5;
    private String thumbs;
    private Long uploadtime;
    private String shownum;
    private String lastshowtime;
    private String description;

    private Long _id;
    private String name;
    private String visName;
    private Long shottime;
    private Integer type;
    private Double longtitude;
    private Double latitude;
    private Integer storage_type;
    /**
     * palette, logoType and highlowType start at 0 only when the no-arg constructor is used; both
     * other constructors assign them from their arguments.
     */
    private Integer palette = 0;
    private Integer emiss;
    private Integer trangemax;
    private Integer trangemin;
    private Integer logoType = 0;
    private Integer highlowType = 0;
    private String paletteArrayListPoint;

    /**
     * Leaves every boxed field null except md5, palette, logoType and highlowType, which keep
     * their initializer values.
     */
    public GuideFile() {
    }

    /**
     * Parameters run in a different order from the field declarations: the capture group first,
     * then id through description. Many neighbours share a type (Integer, String, Long), so a
     * swapped argument still compiles and lands in the wrong field.
     */
    public GuideFile(Long _id, String name, String visName, Long shottime,
                     Integer type, Double longtitude, Double latitude,
                     Integer storage_type, Integer palette, Integer emiss,
                     Integer trangemax, Integer trangemin, Integer logoType,
                     Integer highlowType, String paletteArrayListPoint, int id,
                     int uid, String mark, String md5, Integer file_type,
                     String file_name, String file_ext, Long file_size,
                     String thumb_mark, String thumb_md5, String thumbs,
                     Long uploadtime, String shownum, String lastshowtime,
                     String description) {
        this._id = _id;
        this.name = name;
        this.visName = visName;
        this.shottime = shottime;
        this.type = type;
        this.longtitude = longtitude;
        this.latitude = latitude;
        this.storage_type = storage_type;
        // A null palette here stores null, not the 0 default.
        this.palette = palette;
        this.emiss = emiss;
        this.trangemax = trangemax;
        this.trangemin = trangemin;
        this.logoType = logoType;
        this.highlowType = highlowType;
        this.paletteArrayListPoint = paletteArrayListPoint;
        this.id = id;
        this.uid = uid;
        this.mark = mark;
        // Unlike the no-arg constructor, this can leave md5 null if the caller passes null.
        this.md5 = md5;
        this.file_type = file_type;
        this.file_name = file_name;
        this.file_ext = file_ext;
        this.file_size = file_size;
        this.thumb_mark = thumb_mark;
        this.thumb_md5 = thumb_md5;
        this.thumbs = thumbs;
        this.uploadtime = uploadtime;
        this.shownum = shownum;
        this.lastshowtime = lastshowtime;
        this.description = description;
    }

    /**
     * A new local file: the watermark switch gives logoType 1 or 0.
     */
    public GuideFile(String name, Long shottime, Integer type, Integer storage_type, Integer palette,
                     Integer emiss, boolean watermark, Integer highlowType) {
        // Only these eight fields are set; _id, visName, the coordinates, trangemax, trangemin,
        // paletteArrayListPoint and the whole upload group stay null, id and uid stay 0, and md5
        // stays "guide".
        this.name = name;
        this.shottime = shottime;
        this.type = type;
        this.storage_type = storage_type;
        this.palette = palette;
        this.emiss = emiss;
        this.logoType = watermark ? 1 : 0;
        this.highlowType = highlowType;
    }

    @Override
    public String toString() {
        // Prints only the first ten capture fields, from _id to emiss; trangemax, trangemin,
        // logoType, highlowType, paletteArrayListPoint and the upload group are left out. Null
        // fields appear as the text "null" through string concatenation.
        return "_id = " + _id + " name = " + name + " visName = " + visName
                + " shottime = " + shottime + " type = " + type
                + " longtitude = " + longtitude + " latitude = " + latitude
                + " storage_type = " + storage_type + " palette = " + palette
                + " emiss = " + emiss;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVisName() {
        return visName;
    }

    public void setVisName(String visName) {
        this.visName = visName;
    }

    public Long getShottime() {
        return shottime;
    }

    public void setShottime(Long shottime) {
        this.shottime = shottime;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Double getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(Double longtitude) {
        this.longtitude = longtitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Integer getStorage_type() {
        return storage_type;
    }

    public void setStorage_type(Integer storage_type) {
        this.storage_type = storage_type;
    }

    /**
     * Returns the boxed value, so a caller unboxing to int gets a NullPointerException when
     * palette was set to null.
     */
    public Integer getPalette() {
        return palette;
    }

    public void setPalette(Integer palette) {
        this.palette = palette;
    }

    public Integer getEmiss() {
        return emiss;
    }

    public void setEmiss(Integer emiss) {
        this.emiss = emiss;
    }

    public Integer getTrangemax() {
        return trangemax;
    }

    public void setTrangemax(Integer trangemax) {
        this.trangemax = trangemax;
    }

    public Integer getTrangemin() {
        return trangemin;
    }

    public void setTrangemin(Integer trangemin) {
        this.trangemin = trangemin;
    }

    /**
     * With the short constructor this is 1 for watermark true and 0 for false; after the no-arg
     * constructor it is 0 until set.
     */
    public Integer getLogoType() {
        return logoType;
    }

    /**
     * Accepts any Integer, including null or values other than 0 and 1.
     */
    public void setLogoType(Integer logoType) {
        this.logoType = logoType;
    }

    public Integer getHighlowType() {
        return highlowType;
    }

    public void setHighlowType(Integer highlowType) {
        this.highlowType = highlowType;
    }

    /**
     * The setter and getter store and return the same String without parsing it.
     */
    public void setPaletteArrayListPoint(String paletteArrayListPoint) {
        this.paletteArrayListPoint = paletteArrayListPoint;
    }

    public String getPaletteArrayListPoint() {
        return this.paletteArrayListPoint;
    }

    /**
     * Returns 0 rather than null when no id was ever assigned, since the field is a primitive int.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    /**
     * Returns "guide" unless the full constructor or setMd5 replaced it.
     */
    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public Integer getFile_type() {
        return file_type;
    }

    public void setFile_type(Integer file_type) {
        this.file_type = file_type;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getFile_ext() {
        return file_ext;
    }

    public void setFile_ext(String file_ext) {
        this.file_ext = file_ext;
    }

    public Long getFile_size() {
        return file_size;
    }

    public void setFile_size(Long file_size) {
        this.file_size = file_size;
    }

    public String getThumb_mark() {
        return thumb_mark;
    }

    public void setThumb_mark(String thumb_mark) {
        this.thumb_mark = thumb_mark;
    }

    public String getThumb_md5() {
        return thumb_md5;
    }

    public void setThumb_md5(String thumb_md5) {
        this.thumb_md5 = thumb_md5;
    }

    public String getThumbs() {
        return thumbs;
    }

    public void setThumbs(String thumbs) {
        this.thumbs = thumbs;
    }

    /**
     * Every getter in this class returns the stored field as is, and every setter overwrites it
     * with no check on range or null.
     */
    public Long getUploadtime() {
        return uploadtime;
    }

    public void setUploadtime(Long uploadtime) {
        this.uploadtime = uploadtime;
    }

    public String getShownum() {
        return shownum;
    }

    public void setShownum(String shownum) {
        this.shownum = shownum;
    }

    public String getLastshowtime() {
        return lastshowtime;
    }

    public void setLastshowtime(String lastshowtime) {
        this.lastshowtime = lastshowtime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
