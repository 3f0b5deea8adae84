/*
 * Enumerates user roles with the integer codes used to store them. It converts codes or numeric
 * strings back to constants and gives each constant a Chinese display label. Any code outside 1 to
 * 3 maps to UNKNOWN.
 */
package com.quatenex.nuttywke.android.enums;

public enum UserType {

    /** 学生 */
    STUDENT(1),
    /** 教师 */
    TEACHER(2),
    /** 家长 */
    PARENT(3),
    /** 未知 */
    UNKNOWN(0);

    private int value;

    /**
     * Overloads the compiler-made valueOf(String), which still matches constant names. This one
     * matches codes, so valueOf(0) and valueOf(7) both give UNKNOWN.
     */
    public static UserType valueOf(int value) {
        switch (value) {
            case 1:
                return UserType.STUDENT;
            case 2:
                return UserType.TEACHER;
            case 3:
                return UserType.PARENT;
            default:
                return UNKNOWN;
        }
    }
    
    /**
     * Parses a numeric string, so "2" gives TEACHER. A null or non-numeric string throws
     * NumberFormatException.
     */
    public static UserType valueOfStr(String value) {
        return valueOf(Integer.parseInt(value));
    }

    private UserType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
    /**
     * Get description
     */
    public String getDescription() {
    	return this.toString();
    }
    /**
     * Get string
     */
    @Override
    public String toString() {
        // Switches on the stored code, so UNKNOWN (0) reaches the default label.
        switch (value) {
            case 1:
                return "学生";
            case 2:
                return "教师";
            case 3:
                return "家长";
            case 4:
                return "项目经理";
            default:
                return "未知";
        }
    }
}
