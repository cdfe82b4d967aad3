/*
 * A value holder for a device's Android version, manufacturer, brand, model and IMEI. Its equals
 * does pattern matching rather than plain equality. The argument acts as the pattern: each of its
 * fields must equal this object's field ignoring case, or be the wildcard "*".
 */
package com.dorritix.model;

public class DeviceInfo {

    private String androidVersion;
    private String manufacturer;
    private String brand;
    private String model;
    private String imei;

    public DeviceInfo() {
    }

    public DeviceInfo(String androidVersion, String manufacturer, String brand, String model, String imei) {
        this.androidVersion = androidVersion;
        this.manufacturer = manufacturer;
        this.brand = brand;
        this.model = model;
        this.imei = imei;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    @Override
    public String toString() {
        return "DeviceInfo{" +
                "androidVersion='" + androidVersion + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                ", brand='" + brand + '\'' +
                ", model='" + model + '\'' +
                ", imei='" + imei + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        try {
            DeviceInfo deviceInfo = (DeviceInfo) o;
            // The match is one-way. If b has model "*", a.equals(b) matches any model, but
            // b.equals(a) does not unless a's model is also "*". For example, this {9, X, Y, M1,
            // 123} against the argument {*, x, *, *, *} is true, since "X" matches "x" ignoring
            // case. A null argument, a non-DeviceInfo argument or a null field on either side
            // throws inside the try and returns false.
            boolean result = (getAndroidVersion().equalsIgnoreCase(deviceInfo.getAndroidVersion()) || deviceInfo.getAndroidVersion().equals("*")) &&
                    (getBrand().equalsIgnoreCase(deviceInfo.getBrand()) || deviceInfo.getBrand().equals("*")) &&
                    (getImei().equalsIgnoreCase(deviceInfo.getImei()) || deviceInfo.getImei().equals("*")) &&
                    (getManufacturer().equalsIgnoreCase(deviceInfo.getManufacturer()) || deviceInfo.getManufacturer()
                            .equals("*")) &&
                    (getModel().equalsIgnoreCase(deviceInfo.getModel()) || deviceInfo.getModel().equals("*"));
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
