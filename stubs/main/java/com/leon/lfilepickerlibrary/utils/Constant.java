// Stand-in for the LFilePicker library (com.leon.lfilepickerlibrary), which no reachable registry
// serves. RESULT_INFO is the result extra: a String ArrayList with the picked file's path.
package com.leon.lfilepickerlibrary.utils;

public class Constant {
    public static final String RESULT_INFO = "paths";
}
