/*
 * Maps numeric rule type ids to display names and fully qualified rule class names, with a linear
 * lookup by id.
 */
package com.cylalor.authenticationmanager.utility.rules;

/**
 * This enum maps rule type ids to their display names and implementing rule classes
 */
public enum TypeRules {

    IP_RANGE(0, "IP Range", "com.cylalor.authenticationmanager.domain.IPRangeRule"),
    TIME_RANGE(1, "Time Range", "com.cylalor.authenticationmanager.domain.TimeRangeRule"),
    CERTIFICATE_RULE(2, "Certificate","com.cylalor.authenticationmanager.domain.CertificateRule"),
    GROUP_MEMBERSHIP(3, "Group Membership", "com.cylalor.authenticationmanager.domain.GroupMembershipRule");


    private int idType;
    private String javaClass;
    private String nameType;

    TypeRules(int idType, String nameType, String javaClass) {
        this.idType = idType;
        this.nameType = nameType;
        this.javaClass = javaClass;
    }

    public int getIdType() {
        return idType;
    }

    public String getJavaClass() {
        return javaClass;
    }

    public String getNameType() {
        return nameType;
    }

    /**
     * Enum constants are single shared instances, so renaming here changes the display name seen
     * by every caller.
     */
    public void setNameType(String nameType) {
        this.nameType = nameType;
    }

    /**
     * Scans the constants in declaration order and returns the first one with the given id, or
     * null for an unknown id such as 4.
     */
    public static TypeRules getTypeRuleById(int id) {
        for (TypeRules typeRule : TypeRules.values()) {
            if (typeRule.getIdType() == id) {
                return typeRule;
            }
        }
        return null;
    }

}
