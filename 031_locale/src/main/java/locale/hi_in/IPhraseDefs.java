/*
 * Declares a fixed set of lowercase string keys as constants. The keys cover letters, three
 * symbols, the numbers 0 to 100, a ladder of larger powers of ten, month and weekday names,
 * currency words and several other words. Most groups come in a base form and in forms ending in
 * _falling and _raising. Five arrays at the end let code turn a small integer or character offset
 * into the matching base key by index. Every value is its field name in lowercase, so no two keys
 * share a value, and nothing here computes anything: all behaviour lies in how callers read these
 * constants and index the arrays.
 */
package locale.hi_in;

/**
 * Fields of an interface are implicitly public, static and final, and each String below is set
 * from a literal. That makes each one a compile-time constant that javac copies into every class
 * reading it, so changing a value takes effect only once those classes are recompiled as well.
 * Reading one of these constants does not initialise the interface; only touching one of the array
 * fields at the bottom does.
 */
public interface IPhraseDefs {

    /**
     * Base letter keys, each "std_" plus the lowercase letter. They fill STD_LETTERS in this same
     * alphabetical order.
     */
    String STD_A = "std_a";
    String STD_B = "std_b";
    String STD_C = "std_c";
    String STD_D = "std_d";
    String STD_E = "std_e";
    String STD_F = "std_f";
    String STD_G = "std_g";
    String STD_H = "std_h";
    String STD_I = "std_i";
    String STD_J = "std_j";
    String STD_K = "std_k";
    String STD_L = "std_l";
    String STD_M = "std_m";
    String STD_N = "std_n";
    String STD_O = "std_o";
    String STD_P = "std_p";
    String STD_Q = "std_q";
    String STD_R = "std_r";
    String STD_S = "std_s";
    String STD_T = "std_t";
    String STD_U = "std_u";
    String STD_V = "std_v";
    String STD_W = "std_w";
    String STD_X = "std_x";
    String STD_Y = "std_y";
    String STD_Z = "std_z";

    /**
     * Three symbol keys. No array here lists them, so code can reach them only by name.
     */
    String STD_STAR = "std_star";
    String STD_HASH = "std_hash";
    String STD_MINUS = "std_minus";

    /**
     * Each number key carries its decimal value after "std_", so STD_42 is "std_42". The first ten
     * make up STD_DIGITS, and all 101 keys from 0 to 100 make up STD_NUMBERS_UPTO_100.
     */
    String STD_0 = "std_0";
    String STD_1 = "std_1";
    String STD_2 = "std_2";
    String STD_3 = "std_3";
    String STD_4 = "std_4";
    String STD_5 = "std_5";
    String STD_6 = "std_6";
    String STD_7 = "std_7";
    String STD_8 = "std_8";
    String STD_9 = "std_9";
    String STD_10 = "std_10";
    String STD_11 = "std_11";
    String STD_12 = "std_12";
    String STD_13 = "std_13";
    String STD_14 = "std_14";
    String STD_15 = "std_15";
    String STD_16 = "std_16";
    String STD_17 = "std_17";
    String STD_18 = "std_18";
    String STD_19 = "std_19";
    String STD_20 = "std_20";
    String STD_21 = "std_21";
    String STD_22 = "std_22";
    String STD_23 = "std_23";
    String STD_24 = "std_24";
    String STD_25 = "std_25";
    String STD_26 = "std_26";
    String STD_27 = "std_27";
    String STD_28 = "std_28";
    String STD_29 = "std_29";
    String STD_30 = "std_30";
    String STD_31 = "std_31";
    String STD_32 = "std_32";
    String STD_33 = "std_33";
    String STD_34 = "std_34";
    String STD_35 = "std_35";
    String STD_36 = "std_36";
    String STD_37 = "std_37";
    String STD_38 = "std_38";
    String STD_39 = "std_39";
    String STD_40 = "std_40";
    String STD_41 = "std_41";
    String STD_42 = "std_42";
    String STD_43 = "std_43";
    String STD_44 = "std_44";
    String STD_45 = "std_45";
    String STD_46 = "std_46";
    String STD_47 = "std_47";
    String STD_48 = "std_48";
    String STD_49 = "std_49";
    String STD_50 = "std_50";
    String STD_51 = "std_51";
    String STD_52 = "std_52";
    String STD_53 = "std_53";
    String STD_54 = "std_54";
    String STD_55 = "std_55";
    String STD_56 = "std_56";
    String STD_57 = "std_57";
    String STD_58 = "std_58";
    String STD_59 = "std_59";
    String STD_60 = "std_60";
    String STD_61 = "std_61";
    String STD_62 = "std_62";
    String STD_63 = "std_63";
    String STD_64 = "std_64";
    String STD_65 = "std_65";
    String STD_66 = "std_66";
    String STD_67 = "std_67";
    String STD_68 = "std_68";
    String STD_69 = "std_69";
    String STD_70 = "std_70";
    String STD_71 = "std_71";
    String STD_72 = "std_72";
    String STD_73 = "std_73";
    String STD_74 = "std_74";
    String STD_75 = "std_75";
    String STD_76 = "std_76";
    String STD_77 = "std_77";
    String STD_78 = "std_78";
    String STD_79 = "std_79";
    String STD_80 = "std_80";
    String STD_81 = "std_81";
    String STD_82 = "std_82";
    String STD_83 = "std_83";
    String STD_84 = "std_84";
    String STD_85 = "std_85";
    String STD_86 = "std_86";
    String STD_87 = "std_87";
    String STD_88 = "std_88";
    String STD_89 = "std_89";
    String STD_90 = "std_90";
    String STD_91 = "std_91";
    String STD_92 = "std_92";
    String STD_93 = "std_93";
    String STD_94 = "std_94";
    String STD_95 = "std_95";
    String STD_96 = "std_96";
    String STD_97 = "std_97";
    String STD_98 = "std_98";
    String STD_99 = "std_99";
    String STD_100 = "std_100";
    /**
     * Above 100, only powers of ten have keys. After 1000, each one is 100 times the one before:
     * 1000 × 100 = 100000, then 10000000, and so on up to 10 to the 15th. A value between them,
     * such as 101 or 2500, has no single key in this interface.
     */
    String STD_1000 = "std_1000";
    String STD_100000 = "std_100000";
    String STD_10000000 = "std_10000000";
    String STD_1000000000 = "std_1000000000";
    String STD_100000000000 = "std_100000000000";
    String STD_10000000000000 = "std_10000000000000";
    String STD_1000000000000000 = "std_1000000000000000";

    /**
     * The _falling group repeats the base letter keys one for one, with "_falling" appended to
     * both name and value. No array indexes this group, so a caller holding an index must pick the
     * suffixed field itself.
     */
    String STD_A_FALLING = "std_a_falling";
    String STD_B_FALLING = "std_b_falling";
    String STD_C_FALLING = "std_c_falling";
    String STD_D_FALLING = "std_d_falling";
    String STD_E_FALLING = "std_e_falling";
    String STD_F_FALLING = "std_f_falling";
    String STD_G_FALLING = "std_g_falling";
    String STD_H_FALLING = "std_h_falling";
    String STD_I_FALLING = "std_i_falling";
    String STD_J_FALLING = "std_j_falling";
    String STD_K_FALLING = "std_k_falling";
    String STD_L_FALLING = "std_l_falling";
    String STD_M_FALLING = "std_m_falling";
    String STD_N_FALLING = "std_n_falling";
    String STD_O_FALLING = "std_o_falling";
    String STD_P_FALLING = "std_p_falling";
    String STD_Q_FALLING = "std_q_falling";
    String STD_R_FALLING = "std_r_falling";
    String STD_S_FALLING = "std_s_falling";
    String STD_T_FALLING = "std_t_falling";
    String STD_U_FALLING = "std_u_falling";
    String STD_V_FALLING = "std_v_falling";
    String STD_W_FALLING = "std_w_falling";
    String STD_X_FALLING = "std_x_falling";
    String STD_Y_FALLING = "std_y_falling";
    String STD_Z_FALLING = "std_z_falling";

    /**
     * Same three symbols as the base group at STD_STAR, with the _falling suffix.
     */
    String STD_STAR_FALLING = "std_star_falling";
    String STD_HASH_FALLING = "std_hash_falling";
    String STD_MINUS_FALLING = "std_minus_falling";

    /**
     * _falling forms of 0 to 9. Together with the next block they match every base number key from
     * 0 to 100.
     */
    String STD_0_FALLING = "std_0_falling";
    String STD_1_FALLING = "std_1_falling";
    String STD_2_FALLING = "std_2_falling";
    String STD_3_FALLING = "std_3_falling";
    String STD_4_FALLING = "std_4_falling";
    String STD_5_FALLING = "std_5_falling";
    String STD_6_FALLING = "std_6_falling";
    String STD_7_FALLING = "std_7_falling";
    String STD_8_FALLING = "std_8_falling";
    String STD_9_FALLING = "std_9_falling";

    /**
     * The blank line before this block separates 10 to 100 from the single digits; it changes
     * nothing for the compiler.
     */
    String STD_10_FALLING = "std_10_falling";
    String STD_11_FALLING = "std_11_falling";
    String STD_12_FALLING = "std_12_falling";
    String STD_13_FALLING = "std_13_falling";
    String STD_14_FALLING = "std_14_falling";
    String STD_15_FALLING = "std_15_falling";
    String STD_16_FALLING = "std_16_falling";
    String STD_17_FALLING = "std_17_falling";
    String STD_18_FALLING = "std_18_falling";
    String STD_19_FALLING = "std_19_falling";
    String STD_20_FALLING = "std_20_falling";
    String STD_21_FALLING = "std_21_falling";
    String STD_22_FALLING = "std_22_falling";
    String STD_23_FALLING = "std_23_falling";
    String STD_24_FALLING = "std_24_falling";
    String STD_25_FALLING = "std_25_falling";
    String STD_26_FALLING = "std_26_falling";
    String STD_27_FALLING = "std_27_falling";
    String STD_28_FALLING = "std_28_falling";
    String STD_29_FALLING = "std_29_falling";
    String STD_30_FALLING = "std_30_falling";
    String STD_31_FALLING = "std_31_falling";
    String STD_32_FALLING = "std_32_falling";
    String STD_33_FALLING = "std_33_falling";
    String STD_34_FALLING = "std_34_falling";
    String STD_35_FALLING = "std_35_falling";
    String STD_36_FALLING = "std_36_falling";
    String STD_37_FALLING = "std_37_falling";
    String STD_38_FALLING = "std_38_falling";
    String STD_39_FALLING = "std_39_falling";
    String STD_40_FALLING = "std_40_falling";
    String STD_41_FALLING = "std_41_falling";
    String STD_42_FALLING = "std_42_falling";
    String STD_43_FALLING = "std_43_falling";
    String STD_44_FALLING = "std_44_falling";
    String STD_45_FALLING = "std_45_falling";
    String STD_46_FALLING = "std_46_falling";
    String STD_47_FALLING = "std_47_falling";
    String STD_48_FALLING = "std_48_falling";
    String STD_49_FALLING = "std_49_falling";
    String STD_50_FALLING = "std_50_falling";
    String STD_51_FALLING = "std_51_falling";
    String STD_52_FALLING = "std_52_falling";
    String STD_53_FALLING = "std_53_falling";
    String STD_54_FALLING = "std_54_falling";
    String STD_55_FALLING = "std_55_falling";
    String STD_56_FALLING = "std_56_falling";
    String STD_57_FALLING = "std_57_falling";
    String STD_58_FALLING = "std_58_falling";
    String STD_59_FALLING = "std_59_falling";
    String STD_60_FALLING = "std_60_falling";
    String STD_61_FALLING = "std_61_falling";
    String STD_62_FALLING = "std_62_falling";
    String STD_63_FALLING = "std_63_falling";
    String STD_64_FALLING = "std_64_falling";
    String STD_65_FALLING = "std_65_falling";
    String STD_66_FALLING = "std_66_falling";
    String STD_67_FALLING = "std_67_falling";
    String STD_68_FALLING = "std_68_falling";
    String STD_69_FALLING = "std_69_falling";
    String STD_70_FALLING = "std_70_falling";
    String STD_71_FALLING = "std_71_falling";
    String STD_72_FALLING = "std_72_falling";
    String STD_73_FALLING = "std_73_falling";
    String STD_74_FALLING = "std_74_falling";
    String STD_75_FALLING = "std_75_falling";
    String STD_76_FALLING = "std_76_falling";
    String STD_77_FALLING = "std_77_falling";
    String STD_78_FALLING = "std_78_falling";
    String STD_79_FALLING = "std_79_falling";
    String STD_80_FALLING = "std_80_falling";
    String STD_81_FALLING = "std_81_falling";
    String STD_82_FALLING = "std_82_falling";
    String STD_83_FALLING = "std_83_falling";
    String STD_84_FALLING = "std_84_falling";
    String STD_85_FALLING = "std_85_falling";
    String STD_86_FALLING = "std_86_falling";
    String STD_87_FALLING = "std_87_falling";
    String STD_88_FALLING = "std_88_falling";
    String STD_89_FALLING = "std_89_falling";
    String STD_90_FALLING = "std_90_falling";
    String STD_91_FALLING = "std_91_falling";
    String STD_92_FALLING = "std_92_falling";
    String STD_93_FALLING = "std_93_falling";
    String STD_94_FALLING = "std_94_falling";
    String STD_95_FALLING = "std_95_falling";
    String STD_96_FALLING = "std_96_falling";
    String STD_97_FALLING = "std_97_falling";
    String STD_98_FALLING = "std_98_falling";
    String STD_99_FALLING = "std_99_falling";
    String STD_100_FALLING = "std_100_falling";

    /**
     * The _falling power-of-ten keys follow the same ladder as the base group: 1000, then a factor
     * of 100 per step.
     */
    String STD_1000_FALLING = "std_1000_falling";
    String STD_100000_FALLING = "std_100000_falling";
    String STD_10000000_FALLING = "std_10000000_falling";
    String STD_1000000000_FALLING = "std_1000000000_falling";
    String STD_100000000000_FALLING = "std_100000000000_falling";

    /**
     * The two largest _falling powers, 10 to the 13th and 10 to the 15th, finish the ladder in the
     * same form.
     */
    String STD_10000000000000_FALLING = "std_10000000000000_falling";
    String STD_1000000000000000_FALLING = "std_1000000000000000_falling";

    /**
     * The _raising group covers the same letters, symbols, numbers and powers as the _falling
     * group, key for key. A key added to only one of the three groups breaks that match.
     */
    String STD_A_RAISING = "std_a_raising";
    String STD_B_RAISING = "std_b_raising";
    String STD_C_RAISING = "std_c_raising";
    String STD_D_RAISING = "std_d_raising";
    String STD_E_RAISING = "std_e_raising";
    String STD_F_RAISING = "std_f_raising";
    String STD_G_RAISING = "std_g_raising";
    String STD_H_RAISING = "std_h_raising";
    String STD_I_RAISING = "std_i_raising";
    String STD_J_RAISING = "std_j_raising";
    String STD_K_RAISING = "std_k_raising";
    String STD_L_RAISING = "std_l_raising";
    String STD_M_RAISING = "std_m_raising";
    String STD_N_RAISING = "std_n_raising";
    String STD_O_RAISING = "std_o_raising";
    String STD_P_RAISING = "std_p_raising";
    String STD_Q_RAISING = "std_q_raising";
    String STD_R_RAISING = "std_r_raising";
    String STD_S_RAISING = "std_s_raising";
    String STD_T_RAISING = "std_t_raising";
    String STD_U_RAISING = "std_u_raising";
    String STD_V_RAISING = "std_v_raising";
    String STD_W_RAISING = "std_w_raising";
    String STD_X_RAISING = "std_x_raising";
    String STD_Y_RAISING = "std_y_raising";
    String STD_Z_RAISING = "std_z_raising";

    /**
     * _raising forms of the three symbols.
     */
    String STD_STAR_RAISING = "std_star_raising";
    String STD_HASH_RAISING = "std_hash_raising";
    String STD_MINUS_RAISING = "std_minus_raising";

    /**
     * _raising forms of 0 to 9, matching the _falling block at STD_0_FALLING.
     */
    String STD_0_RAISING = "std_0_raising";
    String STD_1_RAISING = "std_1_raising";
    String STD_2_RAISING = "std_2_raising";
    String STD_3_RAISING = "std_3_raising";
    String STD_4_RAISING = "std_4_raising";
    String STD_5_RAISING = "std_5_raising";
    String STD_6_RAISING = "std_6_raising";
    String STD_7_RAISING = "std_7_raising";
    String STD_8_RAISING = "std_8_raising";
    String STD_9_RAISING = "std_9_raising";

    /**
     * _raising forms of 10 to 100. Like the other suffixed groups, none of these is reachable
     * through an array.
     */
    String STD_10_RAISING = "std_10_raising";
    String STD_11_RAISING = "std_11_raising";
    String STD_12_RAISING = "std_12_raising";
    String STD_13_RAISING = "std_13_raising";
    String STD_14_RAISING = "std_14_raising";
    String STD_15_RAISING = "std_15_raising";
    String STD_16_RAISING = "std_16_raising";
    String STD_17_RAISING = "std_17_raising";
    String STD_18_RAISING = "std_18_raising";
    String STD_19_RAISING = "std_19_raising";
    String STD_20_RAISING = "std_20_raising";
    String STD_21_RAISING = "std_21_raising";
    String STD_22_RAISING = "std_22_raising";
    String STD_23_RAISING = "std_23_raising";
    String STD_24_RAISING = "std_24_raising";
    String STD_25_RAISING = "std_25_raising";
    String STD_26_RAISING = "std_26_raising";
    String STD_27_RAISING = "std_27_raising";
    String STD_28_RAISING = "std_28_raising";
    String STD_29_RAISING = "std_29_raising";
    String STD_30_RAISING = "std_30_raising";
    String STD_31_RAISING = "std_31_raising";
    String STD_32_RAISING = "std_32_raising";
    String STD_33_RAISING = "std_33_raising";
    String STD_34_RAISING = "std_34_raising";
    String STD_35_RAISING = "std_35_raising";
    String STD_36_RAISING = "std_36_raising";
    String STD_37_RAISING = "std_37_raising";
    String STD_38_RAISING = "std_38_raising";
    String STD_39_RAISING = "std_39_raising";
    String STD_40_RAISING = "std_40_raising";
    String STD_41_RAISING = "std_41_raising";
    String STD_42_RAISING = "std_42_raising";
    String STD_43_RAISING = "std_43_raising";
    String STD_44_RAISING = "std_44_raising";
    String STD_45_RAISING = "std_45_raising";
    String STD_46_RAISING = "std_46_raising";
    String STD_47_RAISING = "std_47_raising";
    String STD_48_RAISING = "std_48_raising";
    String STD_49_RAISING = "std_49_raising";
    String STD_50_RAISING = "std_50_raising";
    String STD_51_RAISING = "std_51_raising";
    String STD_52_RAISING = "std_52_raising";
    String STD_53_RAISING = "std_53_raising";
    String STD_54_RAISING = "std_54_raising";
    String STD_55_RAISING = "std_55_raising";
    String STD_56_RAISING = "std_56_raising";
    String STD_57_RAISING = "std_57_raising";
    String STD_58_RAISING = "std_58_raising";
    String STD_59_RAISING = "std_59_raising";
    String STD_60_RAISING = "std_60_raising";
    String STD_61_RAISING = "std_61_raising";
    String STD_62_RAISING = "std_62_raising";
    String STD_63_RAISING = "std_63_raising";
    String STD_64_RAISING = "std_64_raising";
    String STD_65_RAISING = "std_65_raising";
    String STD_66_RAISING = "std_66_raising";
    String STD_67_RAISING = "std_67_raising";
    String STD_68_RAISING = "std_68_raising";
    String STD_69_RAISING = "std_69_raising";
    String STD_70_RAISING = "std_70_raising";
    String STD_71_RAISING = "std_71_raising";
    String STD_72_RAISING = "std_72_raising";
    String STD_73_RAISING = "std_73_raising";
    String STD_74_RAISING = "std_74_raising";
    String STD_75_RAISING = "std_75_raising";
    String STD_76_RAISING = "std_76_raising";
    String STD_77_RAISING = "std_77_raising";
    String STD_78_RAISING = "std_78_raising";
    String STD_79_RAISING = "std_79_raising";
    String STD_80_RAISING = "std_80_raising";
    String STD_81_RAISING = "std_81_raising";
    String STD_82_RAISING = "std_82_raising";
    String STD_83_RAISING = "std_83_raising";
    String STD_84_RAISING = "std_84_raising";
    String STD_85_RAISING = "std_85_raising";
    String STD_86_RAISING = "std_86_raising";
    String STD_87_RAISING = "std_87_raising";
    String STD_88_RAISING = "std_88_raising";
    String STD_89_RAISING = "std_89_raising";
    String STD_90_RAISING = "std_90_raising";
    String STD_91_RAISING = "std_91_raising";
    String STD_92_RAISING = "std_92_raising";
    String STD_93_RAISING = "std_93_raising";
    String STD_94_RAISING = "std_94_raising";
    String STD_95_RAISING = "std_95_raising";
    String STD_96_RAISING = "std_96_raising";
    String STD_97_RAISING = "std_97_raising";
    String STD_98_RAISING = "std_98_raising";
    String STD_99_RAISING = "std_99_raising";
    String STD_100_RAISING = "std_100_raising";

    /**
     * _raising power-of-ten keys from 1000 up to 10 to the 11th, each 100 times the previous one.
     */
    String STD_1000_RAISING = "std_1000_raising";
    String STD_100000_RAISING = "std_100000_raising";
    String STD_10000000_RAISING = "std_10000000_raising";
    String STD_1000000000_RAISING = "std_1000000000_raising";
    String STD_100000000000_RAISING = "std_100000000000_raising";

    /**
     * The last two _raising powers, 10 to the 13th and 10 to the 15th, close the ladder.
     */
    String STD_10000000000000_RAISING = "std_10000000000000_raising";
    String STD_1000000000000000_RAISING = "std_1000000000000000_raising";

    /**
     * Base month keys. Their declaration order from January to December is also their order in
     * STD_MONTHS.
     */
    String STD_JANUARY = "std_january";
    String STD_FEBRUARY = "std_february";
    String STD_MARCH = "std_march";
    String STD_APRIL = "std_april";
    String STD_MAY = "std_may";
    String STD_JUNE = "std_june";
    String STD_JULY = "std_july";
    String STD_AUGUST = "std_august";
    String STD_SEPTEMBER = "std_september";
    String STD_OCTOBER = "std_october";
    String STD_NOVEMBER = "std_november";
    String STD_DECEMBER = "std_december";

    /**
     * Base weekday keys begin with Sunday, the same order STD_DOW uses.
     */
    String STD_SUNDAY = "std_sunday";
    String STD_MONDAY = "std_monday";
    String STD_TUESDAY = "std_tuesday";
    String STD_WEDNESDAY = "std_wednesday";
    String STD_THURSDAY = "std_thursday";
    String STD_FRIDAY = "std_friday";
    String STD_SATURDAY = "std_saturday";

    /**
     * _falling month keys, one per base month key. No array lists them.
     */
    String STD_JANUARY_FALLING = "std_january_falling";
    String STD_FEBRUARY_FALLING = "std_february_falling";
    String STD_MARCH_FALLING = "std_march_falling";
    String STD_APRIL_FALLING = "std_april_falling";
    String STD_MAY_FALLING = "std_may_falling";
    String STD_JUNE_FALLING = "std_june_falling";
    String STD_JULY_FALLING = "std_july_falling";
    String STD_AUGUST_FALLING = "std_august_falling";
    String STD_SEPTEMBER_FALLING = "std_september_falling";
    String STD_OCTOBER_FALLING = "std_october_falling";
    String STD_NOVEMBER_FALLING = "std_november_falling";
    String STD_DECEMBER_FALLING = "std_december_falling";

    /**
     * _falling weekday keys, again starting from Sunday.
     */
    String STD_SUNDAY_FALLING = "std_sunday_falling";
    String STD_MONDAY_FALLING = "std_monday_falling";
    String STD_TUESDAY_FALLING = "std_tuesday_falling";
    String STD_WEDNESDAY_FALLING = "std_wednesday_falling";
    String STD_THURSDAY_FALLING = "std_thursday_falling";
    String STD_FRIDAY_FALLING = "std_friday_falling";
    String STD_SATURDAY_FALLING = "std_saturday_falling";

    /**
     * _raising month keys, matching the _falling month block one for one.
     */
    String STD_JANUARY_RAISING = "std_january_raising";
    String STD_FEBRUARY_RAISING = "std_february_raising";
    String STD_MARCH_RAISING = "std_march_raising";
    String STD_APRIL_RAISING = "std_april_raising";
    String STD_MAY_RAISING = "std_may_raising";
    String STD_JUNE_RAISING = "std_june_raising";
    String STD_JULY_RAISING = "std_july_raising";
    String STD_AUGUST_RAISING = "std_august_raising";
    String STD_SEPTEMBER_RAISING = "std_september_raising";
    String STD_OCTOBER_RAISING = "std_october_raising";
    String STD_NOVEMBER_RAISING = "std_november_raising";
    String STD_DECEMBER_RAISING = "std_december_raising";

    /**
     * _raising weekday keys complete the three forms of each day name.
     */
    String STD_SUNDAY_RAISING = "std_sunday_raising";
    String STD_MONDAY_RAISING = "std_monday_raising";
    String STD_TUESDAY_RAISING = "std_tuesday_raising";
    String STD_WEDNESDAY_RAISING = "std_wednesday_raising";
    String STD_THURSDAY_RAISING = "std_thursday_raising";
    String STD_FRIDAY_RAISING = "std_friday_raising";
    String STD_SATURDAY_RAISING = "std_saturday_raising";

    /**
     * Word keys whose values are simply their lowercase names. In this block, STD_POINT is the
     * only key that also has _falling and _raising forms.
     */
    String STD_BAJE = "std_baje";
    String STD_BAJKAR = "std_bajkar";
    String STD_DIN = "std_din";
    String STD_RAATRI = "std_raatri";
    String STD_SUBAH = "std_subah";
    String STD_POINT = "std_point";
    String STD_POINT_FALLING = "std_point_falling";
    String STD_POINT_RAISING = "std_point_raising";

    /**
     * Two more word keys with only a base form.
     */
    String STD_SHAAM = "std_shaam";
    String STD_DOPAHAR = "std_dopahar";

    /**
     * STD_MINUTE has no suffixed forms anywhere in the interface.
     */
    String STD_MINUTE = "std_minute";

    /**
     * STD_AND, STD_CENT, STD_CENTS and STD_DOLLAR each have all three forms declared next to each
     * other.
     */
    String STD_AND = "std_and";
    String STD_AND_FALLING = "std_and_falling";
    String STD_AND_RAISING = "std_and_raising";

    String STD_CENT = "std_cent";
    String STD_CENT_FALLING = "std_cent_falling";
    String STD_CENT_RAISING = "std_cent_raising";

    String STD_CENTS = "std_cents";
    String STD_CENTS_FALLING = "std_cents_falling";
    String STD_CENTS_RAISING = "std_cents_raising";

    /**
     * The forms of a word are not always declared together. STD_DOLLARS has its base form here,
     * its _falling form lower down and its _raising form near STD_MINUS_HI. Search by prefix
     * before adding a form, because a second field with the same name does not compile.
     */
    String STD_DOLLAR = "std_dollar";
    String STD_DOLLAR_FALLING = "std_dollar_falling";
    String STD_DOLLAR_RAISING = "std_dollar_raising";
    String STD_DOLLARS = "std_dollars";
    /**
     * STD_PAISA's _falling form follows two lines below, and its _raising form sits near the end
     * of this list.
     */
    String STD_PAISA = "std_paisa";

    String STD_PAISA_FALLING = "std_paisa_falling";
    String STD_DOLLARS_FALLING = "std_dollars_falling";

    /**
     * STD_PAISE has base and _falling forms here; its _raising form appears further down beside
     * STD_PAISA_RAISING.
     */
    String STD_PAISE = "std_paise";
    String STD_PAISE_FALLING = "std_paise_falling";
    /**
     * Singular and plural rupee keys each have all three forms. The _raising form is declared
     * first, which has no effect on the values.
     */
    String STD_RUPEE_RAISING = "std_rupee_raising";
    String STD_RUPEE = "std_rupee";
    String STD_RUPEE_FALLING = "std_rupee_falling";
    String STD_RUPEES_RAISING = "std_rupees_raising";
    String STD_RUPEES = "std_rupees";
    String STD_RUPEES_FALLING = "std_rupees_falling";

    /**
     * The _raising form of STD_DOLLARS, declared apart from its other two forms.
     */
    String STD_DOLLARS_RAISING = "std_dollars_raising";
    /**
     * STD_MINUS_HI ("std_minus_hi") is a separate key from STD_MINUS ("std_minus"), with its own
     * three forms. A lookup by one value never matches the other.
     */
    String STD_MINUS_HI = "std_minus_hi";
    String STD_MINUS_HI_FALLING = "std_minus_hi_falling";
    String STD_MINUS_HI_RAISING = "std_minus_hi_raising";
    /**
     * These two _raising forms complete the three-form sets for STD_PAISA and STD_PAISE.
     */
    String STD_PAISA_RAISING = "std_paisa_raising";
    String STD_PAISE_RAISING = "std_paise_raising";
    /**
     * STD_YES has all three forms, while STD_BEEP has only a base form.
     */
    String STD_YES = "std_yes";
    String STD_YES_RAISING = "std_yes_raising";
    String STD_YES_FALLING = "std_yes_falling";
    String STD_BEEP = "std_beep";

    /**
     * Seven keys whose numeric part runs 050, then 100 to 600 in steps of 100. The leading zero is
     * part of the string, so the smallest key is "std_sil_050", not "std_sil_50". No array lists
     * these keys.
     */
    String STD_SIL_050 = "std_sil_050";
    String STD_SIL_100 = "std_sil_100";
    String STD_SIL_200 = "std_sil_200";
    String STD_SIL_300 = "std_sil_300";
    String STD_SIL_400 = "std_sil_400";
    String STD_SIL_500 = "std_sil_500";
    String STD_SIL_600 = "std_sil_600";

    /**
     * Holds 26 entries, with STD_A at index 0. A lowercase char c from 'a' to 'z' therefore maps
     * by c - 'a': 'c' - 'a' = 2 gives STD_C. An uppercase or non-letter char falls outside 0..25;
     * for example, 'A' - 'a' = -32, which throws ArrayIndexOutOfBoundsException. The field is
     * final, but the array is one shared object, so a write to an element is seen by every reader.
     */
    String[] STD_LETTERS = {
        STD_A, STD_B, STD_C, STD_D, STD_E, STD_F, STD_G, STD_H, STD_I, STD_J,
        STD_K, STD_L, STD_M, STD_N, STD_O, STD_P, STD_Q, STD_R, STD_S, STD_T,
        STD_U, STD_V, STD_W, STD_X, STD_Y, STD_Z
    };

    /**
     * Holds 10 entries, and the index equals the digit. For a char ch from '0' to '9', use ch -
     * '0': '7' - '0' = 7 gives STD_7. The trailing comma is legal Java and adds no element.
     */
    String[] STD_DIGITS = {
        STD_0, STD_1, STD_2, STD_3, STD_4,
        STD_5, STD_6, STD_7, STD_8, STD_9,
    };

    /**
     * Holds 101 entries for 0 to 100 inclusive, so index equals value and 100 is the last valid
     * index; index 101 throws. One row lists six keys (45 to 50) instead of five, but the sequence
     * has no gap, so index 50 still holds STD_50.
     */
    String[] STD_NUMBERS_UPTO_100 = {
        STD_0, STD_1, STD_2, STD_3, STD_4,
        STD_5, STD_6, STD_7, STD_8, STD_9,
        STD_10, STD_11, STD_12, STD_13, STD_14,
        STD_15, STD_16, STD_17, STD_18, STD_19,
        STD_20, STD_21, STD_22, STD_23, STD_24,
        STD_25, STD_26, STD_27, STD_28, STD_29,
        STD_30, STD_31, STD_32, STD_33, STD_34,
        STD_35, STD_36, STD_37, STD_38, STD_39,
        STD_40, STD_41, STD_42, STD_43, STD_44,
        STD_45, STD_46, STD_47, STD_48, STD_49, STD_50,
        STD_51, STD_52, STD_53, STD_54, STD_55,
        STD_56, STD_57, STD_58, STD_59, STD_60,
        STD_61, STD_62, STD_63, STD_64, STD_65,
        STD_66, STD_67, STD_68, STD_69, STD_70,
        STD_71, STD_72, STD_73, STD_74, STD_75,
        STD_76, STD_77, STD_78, STD_79, STD_80,
        STD_81, STD_82, STD_83, STD_84, STD_85,
        STD_86, STD_87, STD_88, STD_89, STD_90,
        STD_91, STD_92, STD_93, STD_94, STD_95,
        STD_96, STD_97, STD_98, STD_99, STD_100,
    };

    /**
     * Holds 12 entries, with January at index 0. A month numbered from 1 needs m - 1: March (3)
     * gives index 2, which holds STD_MARCH. java.util.Calendar.MONTH already counts from 0, so it
     * indexes directly. java.time.Month.getValue() counts from 1, so it needs the same
     * subtraction.
     */
    String[] STD_MONTHS = {
        STD_JANUARY, STD_FEBRUARY, STD_MARCH,
        STD_APRIL, STD_MAY, STD_JUNE,
        STD_JULY, STD_AUGUST, STD_SEPTEMBER,
        STD_OCTOBER, STD_NOVEMBER, STD_DECEMBER,
    };

    /**
     * Holds 7 entries, with Sunday at index 0. java.util.Calendar.DAY_OF_WEEK runs from SUNDAY = 1
     * to SATURDAY = 7, so subtract one: TUESDAY (3) gives index 2, which holds STD_TUESDAY.
     * java.time.DayOfWeek.getValue() runs from Monday = 1 to Sunday = 7, so getValue() % 7 fits:
     * Sunday gives 7 % 7 = 0 and Monday gives 1.
     */
    String[] STD_DOW = {
        STD_SUNDAY, STD_MONDAY, STD_TUESDAY,
        STD_WEDNESDAY, STD_THURSDAY, STD_FRIDAY,
        STD_SATURDAY,
    };
}
