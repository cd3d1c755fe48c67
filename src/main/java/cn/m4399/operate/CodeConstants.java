/*
 * Declares public int constants whose names only repeat their values, between 1 and 143, listed
 * out of numeric order, with no value repeated. No meaning is attached to any of them here.
 */
package cn.m4399.operate;

public class CodeConstants {
    /**
     * These are compile-time constants, so Java inlines them into the classes that use them;
     * changing a value means recompiling those classes too.
     */
    public static final int CODE_106 = 106;
    public static final int CODE_45 = 45;
    public static final int CODE_46 = 46;
    public static final int CODE_47 = 47;
    public static final int CODE_48 = 48;
    public static final int CODE_49 = 49;
    public static final int CODE_50 = 50;
    public static final int CODE_77 = 77;
    public static final int CODE_51 = 51;
    public static final int CODE_54 = 54;
    public static final int CODE_53 = 53;
    public static final int CODE_101 = 101;
    public static final int CODE_102 = 102;
    public static final int CODE_103 = 103;
    public static final int CODE_107 = 107;
    public static final int CODE_108 = 108;
    /**
     * CODE_110 and CODE_111 share their values with the request codes in CmUnionLogin and
     * CmUnionPreLogin, but those classes declare their own constants and do not read these.
     */
    public static final int CODE_110 = 110;
    public static final int CODE_111 = 111;
    public static final int CODE_114 = 114;
    public static final int CODE_136 = 136;
    public static final int CODE_137 = 137;
    public static final int CODE_138 = 138;
    public static final int CODE_135 = 135;
    public static final int CODE_112 = 112;
    public static final int CODE_113 = 113;
    public static final int CODE_139 = 139;
    public static final int CODE_1 = 1;
    public static final int CODE_140 = 140;
    public static final int CODE_2 = 2;
    public static final int CODE_141 = 141;
    public static final int CODE_3 = 3;
    public static final int CODE_142 = 142;
    public static final int CODE_4 = 4;
    public static final int CODE_143 = 143;
    public static final int CODE_5 = 5;
    public static final int CODE_58 = 58;
    public static final int CODE_130 = 130;
    public static final int CODE_59 = 59;
    public static final int CODE_30 = 30;
    public static final int CODE_60 = 60;
    public static final int CODE_31 = 31;
    public static final int CODE_66 = 66;
    public static final int CODE_32 = 32;
    public static final int CODE_67 = 67;
    public static final int CODE_120 = 120;
    public static final int CODE_68 = 68;
    public static final int CODE_121 = 121;
    public static final int CODE_69 = 69;
    public static final int CODE_118 = 118;
    public static final int CODE_70 = 70;
    public static final int CODE_119 = 119;
    public static final int CODE_71 = 71;
    public static final int CODE_124 = 124;
    public static final int CODE_72 = 72;
    public static final int CODE_36 = 36;
    public static final int CODE_73 = 73;
    public static final int CODE_37 = 37;
    public static final int CODE_97 = 97;
    public static final int CODE_38 = 38;
    public static final int CODE_98 = 98;
    public static final int CODE_39 = 39;
    public static final int CODE_100 = 100;
    public static final int CODE_64 = 64;
    public static final int CODE_61 = 61;
    public static final int CODE_78 = 78;
    public static final int CODE_99 = 99;
    public static final int CODE_65 = 65;
    public static final int CODE_122 = 122;
    public static final int CODE_74 = 74;
    public static final int CODE_123 = 123;
    public static final int CODE_75 = 75;
    public static final int CODE_76 = 76;
    public static final int CODE_104 = 104;
    public static final int CODE_105 = 105;
}
