/*
 * An entity for an express company used when scanning waybills. It carries two int ids, a string
 * company id, three forms of the name, an image URL and a mail length range. The string constants
 * give one key name per field, for mapping stored records to and from this object. No mapping is
 * done here.
 */
package com.dorritix.model;

/**
 * 扫描快递公司实体
 */
public class ScanExpressCompany {
    private int id;//专门存储阿里云返回运单模板id
    private int aliCompanyId;//阿里云返回运单模板公司id
    private String companyId;//单号公司id
    private String companyName;//公司名
    private String shortName;//公司短名
    private String longCompanyName;//公司长名
    private String imgUrl;//图片路劲
    /**
     * Not set by the seven-argument constructor and not shown by toString. It stays null until
     * setMailLengthRange is called, and its format is not parsed here.
     */
    private String mailLengthRange;

    /**
     * The key names do not all match the field names: ID is "_id" for id, URL pairs with imgUrl,
     * and LONG_NAME pairs with longCompanyName.
     */
    public static final String ID = "_id";
    public static final String ALI_COMPANY_ID = "ali_company_id";
    public static final String COMPANY_ID = "company_id";
    public static final String NAME = "name";
    public static final String SHORT_NAME = "short_name";
    public static final String LONG_NAME = "long_name";
    public static final String URL = "url";
    public static final String MAIL_LENGTH_RANGE = "mail_length_range";

    public ScanExpressCompany() {
    }

    /**
     * Argument order is id, aliCompanyId, companyId, companyName, shortName, longCompanyName,
     * imgUrl. The first two are both int, so swapping them compiles without error.
     */
    public ScanExpressCompany(int id, int aliCompanyId, String companyId, String companyName, String shortName, String longCompanyName, String imgUrl) {
        this.id = id;
        this.aliCompanyId = aliCompanyId;
        this.companyId = companyId;
        this.companyName = companyName;
        this.shortName = shortName;
        this.longCompanyName = longCompanyName;
        this.imgUrl = imgUrl;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAliCompanyId() {
        return aliCompanyId;
    }

    public void setAliCompanyId(int aliCompanyId) {
        this.aliCompanyId = aliCompanyId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getLongCompanyName() {
        return longCompanyName;
    }

    public void setLongCompanyName(String longCompanyName) {
        this.longCompanyName = longCompanyName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getMailLengthRange() {
        return mailLengthRange;
    }

    public void setMailLengthRange(String mailLengthRange) {
        this.mailLengthRange = mailLengthRange;
    }

    @Override
    public String toString() {
        // Leaves out mailLengthRange, so two objects that differ only there print the same.
        return "ScanExpressCompany{" +
                "id=" + id +
                ", aliCompanyId=" + aliCompanyId +
                ", companyId='" + companyId + '\'' +
                ", companyName='" + companyName + '\'' +
                ", shortName='" + shortName + '\'' +
                ", longCompanyName='" + longCompanyName + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                '}';
    }
}
