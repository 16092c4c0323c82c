/*
 * Holds one term's family page of the growth record: address, family photo, phone, each parent's
 * name, mobile, profession and likes, the favourite field and the parents' wish. All of these are
 * strings. Every field stays null until its setter runs, so views showing these values must handle
 * null.
 */
package com.example.wk.bean;

/**
 * 成长档案 家庭信息
 */
public class FamilyInfo {
	/**
	 * id and term have setters but no getters, so code that needs to know which record or term is
	 * loaded must track it itself.
	 */
	private String id;
	private String term;
	private String address;
	/**
	 * Kept as a plain string; nothing here loads, checks or resolves it.
	 */
	private String familyPhoto;
	private String telephone;
	private String fatherName;
	private String fatherMobile;
	private String fatherProfession;
	/**
	 * Spelled fatherlike and motherlike with a lowercase l, and their getters and setters keep
	 * that spelling.
	 */
	private String fatherlike;
	private String motherName;
	private String motherMobile;
	private String motherProfession;
	private String motherlike;
	/**
	 * myFavourite and parentsWish are free text; no length or content check is made here.
	 */
	private String myFavourite;
	private String parentsWish;

	public void setId(String id) { this.id = id; }
	public void setTerm(String term) { this.term = term; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getFamilyPhoto() { return familyPhoto; }
	public void setFamilyPhoto(String familyPhoto) { this.familyPhoto = familyPhoto; }
	public String getTelephone() { return telephone; }
	public void setTelephone(String telephone) { this.telephone = telephone; }
	public String getFatherName() { return fatherName; }
	public void setFatherName(String fatherName) { this.fatherName = fatherName; }
	public String getFatherMobile() { return fatherMobile; }
	public void setFatherMobile(String fatherMobile) { this.fatherMobile = fatherMobile; }
	public String getFatherProfession() { return fatherProfession; }
	public void setFatherProfession(String fatherProfession) { this.fatherProfession = fatherProfession; }
	public String getFatherlike() { return fatherlike; }
	public void setFatherlike(String fatherlike) { this.fatherlike = fatherlike; }
	public String getMotherName() { return motherName; }
	public void setMotherName(String motherName) { this.motherName = motherName; }
	public String getMotherMobile() { return motherMobile; }
	public void setMotherMobile(String motherMobile) { this.motherMobile = motherMobile; }
	public String getMotherProfession() { return motherProfession; }
	public void setMotherProfession(String motherProfession) { this.motherProfession = motherProfession; }
	public String getMotherlike() { return motherlike; }
	public void setMotherlike(String motherlike) { this.motherlike = motherlike; }
	public String getMyFavourite() { return myFavourite; }
	public void setMyFavourite(String myFavourite) { this.myFavourite = myFavourite; }
	public String getParentsWish() { return parentsWish; }
	public void setParentsWish(String parentsWish) { this.parentsWish = parentsWish; }
}
