// Stand-in for the AdColony SDK (not available here): user metadata (age, gender).
package com.adcolony.sdk;

public class AdColonyUserMetadata {
    private int age;
    private String gender;

    public AdColonyUserMetadata a(int age) {
        this.age = age;
        return this;
    }

    public AdColonyUserMetadata a(String gender) {
        this.gender = gender;
        return this;
    }
}
