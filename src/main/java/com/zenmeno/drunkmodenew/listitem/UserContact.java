package com.zenmeno.drunkmodenew.listitem;

import java.util.Date;
import java.util.HashMap;

/**
 * Used for representing a friendship contact that is fetched from Phone Contacts or the cloud
 */
public class UserContact {
    private String name;
    private String source;
    private String birthdayString;
    private Date birthday;
    private String collegeString;
    private String hometown;
    private String url;
    private String email;
    private String phoneNumber;
    private String username;
    private String sourceId;

    /**
     * This constructor never sets birthdayString, so it stays null.
     */
    public UserContact(String name, String source, Date birthday, String collegeString, String hometown, String url, String email, String phoneNumber, String username, String sourceId) {
        this.name = name;
        this.source = source;
        this.birthday = birthday;
        this.collegeString = collegeString;
        this.hometown = hometown;
        this.url = url;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.username = username;
        this.sourceId = sourceId;
    }

    /**
     * Builds a contact from one cloud result map. Every value except "birthday" is cast straight
     * to String, so a non-string value there throws ClassCastException. A missing key leaves its
     * field null.
     */
    public UserContact(HashMap<String, Object> incomingObject) {
        String[] keyList = new String[]{"birthday", "collegeString", "gender", "hometown", "url", "username", "email", "name", "phoneNumber", "username", "source"};
        name = (String)incomingObject.get("name"); // get name
        source = (String)incomingObject.get("source"); // get source
        // get birthday
        try {
            // "birthday" may arrive as a Date or as a String. Only a Date is kept here; a String
            // fails the cast and is handled below.
            birthday = (Date)incomingObject.get("birthday");
        } catch (ClassCastException e) {
            // If the date is a string, we can get the birthday string
        }
        // At most one of birthday and birthdayString ends up set. If the value is neither a Date
        // nor a String, both stay null.
        if (birthday == null) {
            try {
                birthdayString = (String)incomingObject.get("birthday");
            } catch (ClassCastException e) {
                // Do nothing
            }
        }
        collegeString = (String)incomingObject.get("collegeString");// get college string
        hometown = (String)incomingObject.get("hometown"); // get hometown
        url = (String)incomingObject.get("url"); // get url
        email = (String)incomingObject.get("email"); // get email
        phoneNumber = (String)incomingObject.get("phoneNumber"); // get phone number
        username = (String)incomingObject.get("username"); // get username
        sourceId = (String)incomingObject.get("source"); // get source id
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getUsername() {
        return username;
    }

    public String getSourceId() {
        return sourceId;
    }

}
