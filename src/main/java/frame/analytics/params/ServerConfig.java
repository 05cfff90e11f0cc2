/*
 * Holds decoded string constants and arrays, all built once when the class loads, so each access
 * returns the same instance. The class has no methods, and nothing in it links one constant to
 * another. Which value sits at which position is fixed by the order of the initializers below, so
 * callers that index into an array rely on that order.
 */
package frame.analytics.params;

import cn.pelderix.meetoftuhao.StringDecoder;

public class ServerConfig {

    /**
     * Nineteen lowercase-suffixed keys follow, each decoded independently during static
     * initialization.
     */
    public static final String keyB = StringDecoder.decode("");
    public static final String keyC = StringDecoder.decode("");
    public static final String keyD = StringDecoder.decode("");
    public static final String keyF = StringDecoder.decode("");
    public static final String keyG = StringDecoder.decode("");
    public static final String keyH = StringDecoder.decode("");
    public static final String keyJ = StringDecoder.decode("");
    public static final String keyK = StringDecoder.decode("");
    public static final String keyL = StringDecoder.decode("");
    public static final String keyN = StringDecoder.decode("");
    public static final String keyO = StringDecoder.decode("");
    public static final String keyP = StringDecoder.decode("");
    public static final String keyR = StringDecoder.decode("");
    public static final String keyS = StringDecoder.decode("");
    public static final String keyT = StringDecoder.decode("");
    public static final String keyV = StringDecoder.decode("");
    public static final String keyW = StringDecoder.decode("");
    public static final String keyX = StringDecoder.decode("");
    public static final String keyZ = StringDecoder.decode("");

    /**
     * Thirteen uppercase-suffixed keys, declared after the lowercase ones and initialized in that
     * order.
     */
    public static final String keyUpperA = StringDecoder.decode("");
    public static final String keyUpperB = StringDecoder.decode("");
    public static final String keyUpperD = StringDecoder.decode("");
    public static final String keyUpperE = StringDecoder.decode("");
    public static final String keyUpperF = StringDecoder.decode("");
    public static final String keyUpperH = StringDecoder.decode("");
    public static final String keyUpperI = StringDecoder.decode("");
    public static final String keyUpperJ = StringDecoder.decode("");
    public static final String keyUpperK = StringDecoder.decode("");
    public static final String keyUpperL = StringDecoder.decode("");
    public static final String keyUpperM = StringDecoder.decode("");
    public static final String keyUpperN = StringDecoder.decode("");
    public static final String keyUpperO = StringDecoder.decode("");

    /**
     * Five entries, so valid indexes run from 0 to 4. An index of 5 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final String[] hostList = {
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode("")};

    /**
     * Shared zero-length array. Returning it avoids allocating a new empty array for each caller,
     * and iterating over it does nothing.
     */
    public static final String[] emptyList = new String[0];

    /**
     * Four entries, indexes 0 to 3.
     */
    public static final String[] pathList = {
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode("")};

    /**
     * Twelve entries, indexes 0 to 11, and the longest array in this class.
     */
    public static final String[] tagList = {
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode("")};

    /**
     * Four entries, indexes 0 to 3, the same length as pathList.
     */
    public static final String[] nameList = {
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode("")};

    /**
     * Eleven entries, indexes 0 to 10. That is one fewer than tagList, so the two cannot be
     * indexed in lockstep past position 10.
     */
    public static final String[] typeList = {
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode("")};

    /**
     * Each pair array, this one and the two below, holds exactly two entries at indexes 0 and 1.
     */
    public static final String[] pairList = {
            StringDecoder.decode(""),
            StringDecoder.decode("")};

    /**
     * Same two-entry shape as pairList. A caller reading index 1 gets the second decoded string.
     */
    public static final String[] pairListC = {
            StringDecoder.decode(""),
            StringDecoder.decode("")};

    /**
     * Also two entries, and the last constant initialized when the class loads.
     */
    public static final String[] pairListG = {
            StringDecoder.decode(""),
            StringDecoder.decode("")};

}
