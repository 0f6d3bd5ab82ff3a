package com.dorvodex.llonline.android.enjoy;

/**
 * One training agency, club or court: cover image URL ("" for none), name, contact, phone,
 * address, and its coordinate when known.
 */
public class TrainingAEnjoy {

    public String image;
    public String name;
    public String contact;
    public String phone;
    public String address;
    public MapEnjoy mapEnjoy;

    public TrainingAEnjoy(String image, String name, String contact, String phone, String address) {
        this.image = image;
        this.name = name;
        this.contact = contact;
        this.phone = phone;
        this.address = address;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getContact() {
        return contact;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public void setMapEnjoy(MapEnjoy mapEnjoy) {
        this.mapEnjoy = mapEnjoy;
    }

}
