/*
 * Defines the string keys of one phrase set as compile-time constants, plus arrays that list
 * selected keys in an order suited to indexing by a number. The value of each named constant is
 * its own name in lower case, for example STD_JANUARY_FALLING is std_january_falling, so no two
 * keys can clash, because Java already forbids two fields with the same name. Most words come in
 * three forms: a plain key and keys ending in _falling and _raising. The form is chosen only by
 * which constant is referenced, since nothing here maps one form to another. The arrays at the end
 * reuse the named constants, so indexing them yields the same string as the matching constant, and
 * there are no methods or mutable fields beyond those arrays.
 */
package locale.ar_ar;

/**
 * Holds only fields, and Java makes every interface field implicitly public, static and final, so
 * the explicit modifiers change nothing. Each String initialised from a literal is a compile-time
 * constant that is copied into every class that reads it, so editing a value here also needs those
 * classes recompiled. The arrays are ordinary objects created when the interface is initialised.
 * Any class can implement this interface to use the names unqualified, or refer to them as
 * IPhraseDefs.STD_A.
 */
public interface IPhraseDefs {

    // Standard phraseset: Alphabets
    public static final String STD_A = "std_a";
    /**
     * The 26 letter keys run STD_A to STD_Z in alphabetical order, and STD_LETTERS lists them in
     * that same order, so index 0 is A and index 25 is Z. STD_O is the letter key and is a
     * different string from STD_OH and STD_O_CLOCK, which are defined further down.
     */
    public static final String STD_B = "std_b";
    public static final String STD_C = "std_c";
    public static final String STD_D = "std_d";
    public static final String STD_E = "std_e";
    public static final String STD_F = "std_f";
    public static final String STD_G = "std_g";
    public static final String STD_H = "std_h";
    public static final String STD_I = "std_i";
    public static final String STD_J = "std_j";
    public static final String STD_K = "std_k";
    public static final String STD_L = "std_l";
    public static final String STD_M = "std_m";
    public static final String STD_N = "std_n";
    public static final String STD_O = "std_o";
    public static final String STD_P = "std_p";
    public static final String STD_Q = "std_q";
    public static final String STD_R = "std_r";
    public static final String STD_S = "std_s";
    public static final String STD_T = "std_t";
    public static final String STD_U = "std_u";
    public static final String STD_V = "std_v";
    public static final String STD_W = "std_w";
    public static final String STD_X = "std_x";
    public static final String STD_Y = "std_y";
    public static final String STD_Z = "std_z";

    // Standard phraseset: Numbers (Partial)
    public static final String STD_MINUS = "std_minus";
    /**
     * STD_MINUS is a separate key from STD_NEGATIVE in the Big Numbers group, and both have plain,
     * falling and raising forms. The keys that follow give one key for each whole number from 0 to
     * 20.
     */
    public static final String STD_0 = "std_0";
    public static final String STD_1 = "std_1";
    public static final String STD_2 = "std_2";
    public static final String STD_3 = "std_3";
    public static final String STD_4 = "std_4";
    public static final String STD_5 = "std_5";
    public static final String STD_6 = "std_6";
    public static final String STD_7 = "std_7";
    public static final String STD_8 = "std_8";
    public static final String STD_9 = "std_9";
    public static final String STD_10 = "std_10";
    public static final String STD_11 = "std_11";
    public static final String STD_12 = "std_12";
    public static final String STD_13 = "std_13";
    public static final String STD_14 = "std_14";
    public static final String STD_15 = "std_15";
    public static final String STD_16 = "std_16";
    public static final String STD_17 = "std_17";
    public static final String STD_18 = "std_18";
    public static final String STD_19 = "std_19";
    public static final String STD_20 = "std_20";
    /**
     * Past 20 only the multiples of ten have keys, so this set has no single key for 21 to 29 or
     * for any other value between the listed ones.
     */
    public static final String STD_30 = "std_30";
    public static final String STD_40 = "std_40";
    public static final String STD_50 = "std_50";
    public static final String STD_60 = "std_60";
    public static final String STD_70 = "std_70";
    public static final String STD_80 = "std_80";
    public static final String STD_90 = "std_90";
    /**
     * After 90 the keys jump to 100, 1000 and 1000000. The larger powers, 1000000000 and
     * 1000000000000, are declared in the Big Numbers group further down.
     */
    public static final String STD_100 = "std_100";
    public static final String STD_1000 = "std_1000";
    public static final String STD_1000000 = "std_1000000";

    // Standard phraseset: Alphabets (Falling)
    public static final String STD_A_FALLING = "std_a_falling";
    /**
     * These are the falling counterparts of the letters. Each value is the plain key with _falling
     * appended, so std_a becomes std_a_falling. No array below lists these variants, so they can
     * only be reached by name.
     */
    public static final String STD_B_FALLING = "std_b_falling";
    public static final String STD_C_FALLING = "std_c_falling";
    public static final String STD_D_FALLING = "std_d_falling";
    public static final String STD_E_FALLING = "std_e_falling";
    public static final String STD_F_FALLING = "std_f_falling";
    public static final String STD_G_FALLING = "std_g_falling";
    public static final String STD_H_FALLING = "std_h_falling";
    public static final String STD_I_FALLING = "std_i_falling";
    public static final String STD_J_FALLING = "std_j_falling";
    public static final String STD_K_FALLING = "std_k_falling";
    public static final String STD_L_FALLING = "std_l_falling";
    public static final String STD_M_FALLING = "std_m_falling";
    public static final String STD_N_FALLING = "std_n_falling";
    public static final String STD_O_FALLING = "std_o_falling";
    public static final String STD_P_FALLING = "std_p_falling";
    public static final String STD_Q_FALLING = "std_q_falling";
    public static final String STD_R_FALLING = "std_r_falling";
    public static final String STD_S_FALLING = "std_s_falling";
    public static final String STD_T_FALLING = "std_t_falling";
    public static final String STD_U_FALLING = "std_u_falling";
    public static final String STD_V_FALLING = "std_v_falling";
    public static final String STD_W_FALLING = "std_w_falling";
    public static final String STD_X_FALLING = "std_x_falling";
    public static final String STD_Y_FALLING = "std_y_falling";
    public static final String STD_Z_FALLING = "std_z_falling";

    // Standard phraseset: Simple Numbers (Falling, Partial)
    public static final String STD_MINUS_FALLING = "std_minus_falling";
    /**
     * The falling number keys cover exactly the values of the plain number group: minus, 0 to 20,
     * the tens from 30 to 90, 100, 1000 and 1000000.
     */
    public static final String STD_0_FALLING = "std_0_falling";
    public static final String STD_1_FALLING = "std_1_falling";
    public static final String STD_2_FALLING = "std_2_falling";
    public static final String STD_3_FALLING = "std_3_falling";
    public static final String STD_4_FALLING = "std_4_falling";
    public static final String STD_5_FALLING = "std_5_falling";
    public static final String STD_6_FALLING = "std_6_falling";
    public static final String STD_7_FALLING = "std_7_falling";
    public static final String STD_8_FALLING = "std_8_falling";
    public static final String STD_9_FALLING = "std_9_falling";
    public static final String STD_10_FALLING = "std_10_falling";
    public static final String STD_11_FALLING = "std_11_falling";
    public static final String STD_12_FALLING = "std_12_falling";
    public static final String STD_13_FALLING = "std_13_falling";
    public static final String STD_14_FALLING = "std_14_falling";
    public static final String STD_15_FALLING = "std_15_falling";
    public static final String STD_16_FALLING = "std_16_falling";
    public static final String STD_17_FALLING = "std_17_falling";
    public static final String STD_18_FALLING = "std_18_falling";
    public static final String STD_19_FALLING = "std_19_falling";
    public static final String STD_20_FALLING = "std_20_falling";
    public static final String STD_30_FALLING = "std_30_falling";
    public static final String STD_40_FALLING = "std_40_falling";
    public static final String STD_50_FALLING = "std_50_falling";
    public static final String STD_60_FALLING = "std_60_falling";
    public static final String STD_70_FALLING = "std_70_falling";
    public static final String STD_80_FALLING = "std_80_falling";
    public static final String STD_90_FALLING = "std_90_falling";
    public static final String STD_100_FALLING = "std_100_falling";
    public static final String STD_1000_FALLING = "std_1000_falling";
    public static final String STD_1000000_FALLING = "std_1000000_falling";

    // Standard phraseset: Alphabets (Raising)
    public static final String STD_A_RAISING = "std_a_raising";
    /**
     * These are the raising counterparts of the letters, built the same way with _raising
     * appended. Only the plain letters have an array.
     */
    public static final String STD_B_RAISING = "std_b_raising";
    public static final String STD_C_RAISING = "std_c_raising";
    public static final String STD_D_RAISING = "std_d_raising";
    public static final String STD_E_RAISING = "std_e_raising";
    public static final String STD_F_RAISING = "std_f_raising";
    public static final String STD_G_RAISING = "std_g_raising";
    public static final String STD_H_RAISING = "std_h_raising";
    public static final String STD_I_RAISING = "std_i_raising";
    public static final String STD_J_RAISING = "std_j_raising";
    public static final String STD_K_RAISING = "std_k_raising";
    public static final String STD_L_RAISING = "std_l_raising";
    public static final String STD_M_RAISING = "std_m_raising";
    public static final String STD_N_RAISING = "std_n_raising";
    public static final String STD_O_RAISING = "std_o_raising";
    public static final String STD_P_RAISING = "std_p_raising";
    public static final String STD_Q_RAISING = "std_q_raising";
    public static final String STD_R_RAISING = "std_r_raising";
    public static final String STD_S_RAISING = "std_s_raising";
    public static final String STD_T_RAISING = "std_t_raising";
    public static final String STD_U_RAISING = "std_u_raising";
    public static final String STD_V_RAISING = "std_v_raising";
    public static final String STD_W_RAISING = "std_w_raising";
    public static final String STD_X_RAISING = "std_x_raising";
    public static final String STD_Y_RAISING = "std_y_raising";
    public static final String STD_Z_RAISING = "std_z_raising";

    // Standard phraseset: Simple Numbers (Raising, Partial)
    public static final String STD_MINUS_RAISING = "std_minus_raising";
    /**
     * The raising number keys match the falling group entry for entry, so every value with a plain
     * number key also has exactly one falling key and one raising key.
     */
    public static final String STD_0_RAISING = "std_0_raising";
    public static final String STD_1_RAISING = "std_1_raising";
    public static final String STD_2_RAISING = "std_2_raising";
    public static final String STD_3_RAISING = "std_3_raising";
    public static final String STD_4_RAISING = "std_4_raising";
    public static final String STD_5_RAISING = "std_5_raising";
    public static final String STD_6_RAISING = "std_6_raising";
    public static final String STD_7_RAISING = "std_7_raising";
    public static final String STD_8_RAISING = "std_8_raising";
    public static final String STD_9_RAISING = "std_9_raising";
    public static final String STD_10_RAISING = "std_10_raising";
    public static final String STD_11_RAISING = "std_11_raising";
    public static final String STD_12_RAISING = "std_12_raising";
    public static final String STD_13_RAISING = "std_13_raising";
    public static final String STD_14_RAISING = "std_14_raising";
    public static final String STD_15_RAISING = "std_15_raising";
    public static final String STD_16_RAISING = "std_16_raising";
    public static final String STD_17_RAISING = "std_17_raising";
    public static final String STD_18_RAISING = "std_18_raising";
    public static final String STD_19_RAISING = "std_19_raising";
    public static final String STD_20_RAISING = "std_20_raising";
    public static final String STD_30_RAISING = "std_30_raising";
    public static final String STD_40_RAISING = "std_40_raising";
    public static final String STD_50_RAISING = "std_50_raising";
    public static final String STD_60_RAISING = "std_60_raising";
    public static final String STD_70_RAISING = "std_70_raising";
    public static final String STD_80_RAISING = "std_80_raising";
    public static final String STD_90_RAISING = "std_90_raising";
    public static final String STD_100_RAISING = "std_100_raising";
    public static final String STD_1000_RAISING = "std_1000_raising";
    public static final String STD_1000000_RAISING = "std_1000000_raising";

    // Standard phraseset: Dates and Time
    public static final String STD_JANUARY = "std_january";
    /**
     * These are the twelve month keys in calendar order, and STD_MONTHS copies that order.
     * STD_MAY, with value std_may, is the month and is a different key from the letter STD_M.
     */
    public static final String STD_FEBRUARY = "std_february";
    public static final String STD_MARCH = "std_march";
    public static final String STD_APRIL = "std_april";
    public static final String STD_MAY = "std_may";
    public static final String STD_JUNE = "std_june";
    public static final String STD_JULY = "std_july";
    public static final String STD_AUGUST = "std_august";
    public static final String STD_SEPTEMBER = "std_september";
    public static final String STD_OCTOBER = "std_october";
    public static final String STD_NOVEMBER = "std_november";
    public static final String STD_DECEMBER = "std_december";
    /**
     * The weekday keys start from Sunday, and STD_DOW keeps that start, so Sunday is index 0 and
     * Saturday is index 6.
     */
    public static final String STD_SUNDAY = "std_sunday";
    public static final String STD_MONDAY = "std_monday";
    public static final String STD_TUESDAY = "std_tuesday";
    public static final String STD_WEDNESDAY = "std_wednesday";
    public static final String STD_THURSDAY = "std_thursday";
    public static final String STD_FRIDAY = "std_friday";
    public static final String STD_SATURDAY = "std_saturday";
    /**
     * The ordinals from first to thirty-first give one key for each possible day of a month, and
     * STD_DOM lists all 31 of them in order.
     */
    public static final String STD_FIRST = "std_first";
    /**
     * STD_SECOND is the ordinal, with value std_second. The time unit has only the plural
     * STD_SECONDS, because a singular unit key under this name would collide with this constant.
     */
    public static final String STD_SECOND = "std_second";
    public static final String STD_THIRD = "std_third";
    public static final String STD_FOURTH = "std_fourth";
    public static final String STD_FIFTH = "std_fifth";
    public static final String STD_SIXTH = "std_sixth";
    public static final String STD_SEVENTH = "std_seventh";
    public static final String STD_EIGHTH = "std_eighth";
    public static final String STD_NINTH = "std_ninth";
    public static final String STD_TENTH = "std_tenth";
    public static final String STD_ELEVENTH = "std_eleventh";
    public static final String STD_TWELFTH = "std_twelfth";
    public static final String STD_THIRTEENTH = "std_thirteenth";
    public static final String STD_FOURTEENTH = "std_fourteenth";
    public static final String STD_FIFTEENTH = "std_fifteenth";
    public static final String STD_SIXTEENTH = "std_sixteenth";
    public static final String STD_SEVENTEENTH = "std_seventeenth";
    public static final String STD_EIGHTEENTH = "std_eighteenth";
    public static final String STD_NINETEENTH = "std_nineteenth";
    public static final String STD_TWENTIETH = "std_twentieth";
    public static final String STD_TWENTYFIRST = "std_twentyfirst";
    public static final String STD_TWENTYSECOND = "std_twentysecond";
    public static final String STD_TWENTYTHIRD = "std_twentythird";
    public static final String STD_TWENTYFOURTH = "std_twentyfourth";
    public static final String STD_TWENTYFIFTH = "std_twentyfifth";
    public static final String STD_TWENTYSIXTH = "std_twentysixth";
    public static final String STD_TWENTYSEVENTH = "std_twentyseventh";
    public static final String STD_TWENTYEIGHTH = "std_twentyeighth";
    public static final String STD_TWENTYNINTH = "std_twentyninth";
    public static final String STD_THIRTIETH = "std_thirtieth";
    public static final String STD_THIRTYFIRST = "std_thirtyfirst";


    // Standard phraseset: Dates and Time (Falling, Partial)
    public static final String STD_JANUARY_FALLING = "std_january_falling";
    /**
     * The falling date keys repeat every month, weekday and ordinal of the plain group with
     * _falling appended. No array collects them, so code that indexes by month or day gets only
     * plain keys from the arrays.
     */
    public static final String STD_FEBRUARY_FALLING = "std_february_falling";
    public static final String STD_MARCH_FALLING = "std_march_falling";
    public static final String STD_APRIL_FALLING = "std_april_falling";
    public static final String STD_MAY_FALLING = "std_may_falling";
    public static final String STD_JUNE_FALLING = "std_june_falling";
    public static final String STD_JULY_FALLING = "std_july_falling";
    public static final String STD_AUGUST_FALLING = "std_august_falling";
    public static final String STD_SEPTEMBER_FALLING = "std_september_falling";
    public static final String STD_OCTOBER_FALLING = "std_october_falling";
    public static final String STD_NOVEMBER_FALLING = "std_november_falling";
    public static final String STD_DECEMBER_FALLING = "std_december_falling";
    public static final String STD_SUNDAY_FALLING = "std_sunday_falling";
    public static final String STD_MONDAY_FALLING = "std_monday_falling";
    public static final String STD_TUESDAY_FALLING = "std_tuesday_falling";
    public static final String STD_WEDNESDAY_FALLING = "std_wednesday_falling";
    public static final String STD_THURSDAY_FALLING = "std_thursday_falling";
    public static final String STD_FRIDAY_FALLING = "std_friday_falling";
    public static final String STD_SATURDAY_FALLING = "std_saturday_falling";
    public static final String STD_FIRST_FALLING = "std_first_falling";
    public static final String STD_SECOND_FALLING = "std_second_falling";
    public static final String STD_THIRD_FALLING = "std_third_falling";
    public static final String STD_FOURTH_FALLING = "std_fourth_falling";
    public static final String STD_FIFTH_FALLING = "std_fifth_falling";
    public static final String STD_SIXTH_FALLING = "std_sixth_falling";
    public static final String STD_SEVENTH_FALLING = "std_seventh_falling";
    public static final String STD_EIGHTH_FALLING = "std_eighth_falling";
    public static final String STD_NINTH_FALLING = "std_ninth_falling";
    public static final String STD_TENTH_FALLING = "std_tenth_falling";
    public static final String STD_ELEVENTH_FALLING = "std_eleventh_falling";
    public static final String STD_TWELFTH_FALLING = "std_twelfth_falling";
    public static final String STD_THIRTEENTH_FALLING = "std_thirteenth_falling";
    public static final String STD_FOURTEENTH_FALLING = "std_fourteenth_falling";
    public static final String STD_FIFTEENTH_FALLING = "std_fifteenth_falling";
    public static final String STD_SIXTEENTH_FALLING = "std_sixteenth_falling";
    public static final String STD_SEVENTEENTH_FALLING = "std_seventeenth_falling";
    public static final String STD_EIGHTEENTH_FALLING = "std_eighteenth_falling";
    public static final String STD_NINETEENTH_FALLING = "std_nineteenth_falling";
    public static final String STD_TWENTIETH_FALLING = "std_twentieth_falling";
    public static final String STD_TWENTYFIRST_FALLING = "std_twentyfirst_falling";
    public static final String STD_TWENTYSECOND_FALLING = "std_twentysecond_falling";
    public static final String STD_TWENTYTHIRD_FALLING = "std_twentythird_falling";
    public static final String STD_TWENTYFOURTH_FALLING = "std_twentyfourth_falling";
    public static final String STD_TWENTYFIFTH_FALLING = "std_twentyfifth_falling";
    public static final String STD_TWENTYSIXTH_FALLING = "std_twentysixth_falling";
    public static final String STD_TWENTYSEVENTH_FALLING = "std_twentyseventh_falling";
    public static final String STD_TWENTYEIGHTH_FALLING = "std_twentyeighth_falling";
    public static final String STD_TWENTYNINTH_FALLING = "std_twentyninth_falling";
    public static final String STD_THIRTIETH_FALLING = "std_thirtieth_falling";
    public static final String STD_THIRTYFIRST_FALLING = "std_thirtyfirst_falling";


    // Standard phraseset: Dates and Time (Raising, Partial)
    public static final String STD_JANUARY_RAISING = "std_january_raising";
    /**
     * The raising date keys repeat the same months, weekdays and ordinals with _raising appended,
     * and match the falling group one for one.
     */
    public static final String STD_FEBRUARY_RAISING = "std_february_raising";
    public static final String STD_MARCH_RAISING = "std_march_raising";
    public static final String STD_APRIL_RAISING = "std_april_raising";
    public static final String STD_MAY_RAISING = "std_may_raising";
    public static final String STD_JUNE_RAISING = "std_june_raising";
    public static final String STD_JULY_RAISING = "std_july_raising";
    public static final String STD_AUGUST_RAISING = "std_august_raising";
    public static final String STD_SEPTEMBER_RAISING = "std_september_raising";
    public static final String STD_OCTOBER_RAISING = "std_october_raising";
    public static final String STD_NOVEMBER_RAISING = "std_november_raising";
    public static final String STD_DECEMBER_RAISING = "std_december_raising";
    public static final String STD_SUNDAY_RAISING = "std_sunday_raising";
    public static final String STD_MONDAY_RAISING = "std_monday_raising";
    public static final String STD_TUESDAY_RAISING = "std_tuesday_raising";
    public static final String STD_WEDNESDAY_RAISING = "std_wednesday_raising";
    public static final String STD_THURSDAY_RAISING = "std_thursday_raising";
    public static final String STD_FRIDAY_RAISING = "std_friday_raising";
    public static final String STD_SATURDAY_RAISING = "std_saturday_raising";
    public static final String STD_FIRST_RAISING = "std_first_raising";
    public static final String STD_SECOND_RAISING = "std_second_raising";
    public static final String STD_THIRD_RAISING = "std_third_raising";
    public static final String STD_FOURTH_RAISING = "std_fourth_raising";
    public static final String STD_FIFTH_RAISING = "std_fifth_raising";
    public static final String STD_SIXTH_RAISING = "std_sixth_raising";
    public static final String STD_SEVENTH_RAISING = "std_seventh_raising";
    public static final String STD_EIGHTH_RAISING = "std_eighth_raising";
    public static final String STD_NINTH_RAISING = "std_ninth_raising";
    public static final String STD_TENTH_RAISING = "std_tenth_raising";
    public static final String STD_ELEVENTH_RAISING = "std_eleventh_raising";
    public static final String STD_TWELFTH_RAISING = "std_twelfth_raising";
    public static final String STD_THIRTEENTH_RAISING = "std_thirteenth_raising";
    public static final String STD_FOURTEENTH_RAISING = "std_fourteenth_raising";
    public static final String STD_FIFTEENTH_RAISING = "std_fifteenth_raising";
    public static final String STD_SIXTEENTH_RAISING = "std_sixteenth_raising";
    public static final String STD_SEVENTEENTH_RAISING = "std_seventeenth_raising";
    public static final String STD_EIGHTEENTH_RAISING = "std_eighteenth_raising";
    public static final String STD_NINETEENTH_RAISING = "std_nineteenth_raising";
    public static final String STD_TWENTIETH_RAISING = "std_twentieth_raising";
    public static final String STD_TWENTYFIRST_RAISING = "std_twentyfirst_raising";
    public static final String STD_TWENTYSECOND_RAISING = "std_twentysecond_raising";
    public static final String STD_TWENTYTHIRD_RAISING = "std_twentythird_raising";
    public static final String STD_TWENTYFOURTH_RAISING = "std_twentyfourth_raising";
    public static final String STD_TWENTYFIFTH_RAISING = "std_twentyfifth_raising";
    public static final String STD_TWENTYSIXTH_RAISING = "std_twentysixth_raising";
    public static final String STD_TWENTYSEVENTH_RAISING = "std_twentyseventh_raising";
    public static final String STD_TWENTYEIGHTH_RAISING = "std_twentyeighth_raising";
    public static final String STD_TWENTYNINTH_RAISING = "std_twentyninth_raising";
    public static final String STD_THIRTIETH_RAISING = "std_thirtieth_raising";
    public static final String STD_THIRTYFIRST_RAISING = "std_thirtyfirst_raising";

    // Standard phraseset: Big Numbers
    public static final String STD_NEGATIVE = "std_negative";
    /**
     * Negative has all three forms, just like STD_MINUS above. Both words exist side by side, and
     * nothing here picks one over the other.
     */
    public static final String STD_NEGATIVE_FALLING = "std_negative_falling";
    public static final String STD_NEGATIVE_RAISING = "std_negative_raising";

    /**
     * This is the 1000000000 key. Its raising form is declared on its own after the 1000000000000
     * group. That placement has no effect, because constants initialised from literals do not
     * depend on the order of declaration.
     */
    public static final String STD_1000000000 = "std_1000000000";
    public static final String STD_1000000000_FALLING = "std_1000000000_falling";

    /**
     * The 1000000000000 key has its plain, falling and raising forms declared together. It is the
     * largest number with a key in this interface apart from the two literal entries at the end.
     */
    public static final String STD_1000000000000 = "std_1000000000000";
    public static final String STD_1000000000000_FALLING = "std_1000000000000_falling";
    public static final String STD_1000000000000_RAISING = "std_1000000000000_raising";

    /**
     * This is the raising form of 1000000000 and completes its three forms. Moving it next to its
     * two siblings would change nothing about its value or its users.
     */
    public static final String STD_1000000000_RAISING = "std_1000000000_raising";


    /**
     * Keys for time, money and joining words follow. Most have plain, falling and raising forms,
     * and the trailing comment on the plain key gives the words it stands for.
     */
    public static final String STD_AM = "std_am"; // am - morning    or "am"
    public static final String STD_AM_FALLING = "std_am_falling";
    public static final String STD_AM_RAISING = "std_am_raising";

    /**
     * STD_AND is the only standalone conjunction key. The currency words below also have combined
     * _and keys that exist apart from this one.
     */
    public static final String STD_AND = "std_and"; // and
    public static final String STD_AND_FALLING = "std_and_falling";
    public static final String STD_AND_RAISING = "std_and_raising";

    /**
     * STD_A_BEEP has only a plain form, and its value std_a_beep is distinct from the letter key
     * std_a.
     */
    public static final String STD_A_BEEP = "std_a_beep";  // a beep
    /**
     * The singular cent and the plural cents are separate keys, so choosing between them by amount
     * is left to the code that uses them. Each has plain, falling and raising forms.
     */
    public static final String STD_CENT = "std_cent"; // cent
    public static final String STD_CENT_FALLING = "std_cent_falling";
    public static final String STD_CENT_RAISING = "std_cent_raising";

    public static final String STD_CENTS = "std_cents"; // cents
    public static final String STD_CENTS_FALLING = "std_cents_falling";
    public static final String STD_CENTS_RAISING = "std_cents_raising";

    public static final String STD_DOLLAR = "std_dollar"; // dollar
    /**
     * The combined keys std_dollar_and and std_dollars_and exist only in plain form. They join the
     * currency word and the conjunction in a single key, separate from STD_AND. Rupee and rupees
     * follow the same pattern below.
     */
    public static final String STD_DOLLAR_AND = "std_dollar_and"; // dollar and
    public static final String STD_DOLLAR_FALLING = "std_dollar_falling";
    public static final String STD_DOLLAR_RAISING = "std_dollar_raising";

    public static final String STD_DOLLARS = "std_dollars"; // dollars
    public static final String STD_DOLLARS_AND = "std_dollars_and"; // dollars and
    public static final String STD_DOLLARS_FALLING = "std_dollars_falling";
    public static final String STD_DOLLARS_RAISING = "std_dollars_raising";

    /**
     * Hour and hours come as a singular/plural pair with all three forms each. Minute and minutes
     * below are built the same way.
     */
    public static final String STD_HOUR = "std_hour"; // hour
    public static final String STD_HOUR_FALLING = "std_hour_falling";
    public static final String STD_HOUR_RAISING = "std_hour_raising";

    public static final String STD_HOURS = "std_hours"; // hours
    public static final String STD_HOURS_FALLING = "std_hours_falling";
    public static final String STD_HOURS_RAISING = "std_hours_raising";

    /**
     * Midnight and noon each have plain, falling and raising forms, with no singular/plural split.
     */
    public static final String STD_MIDNIGHT = "std_midnight"; // midnight
    public static final String STD_MIDNIGHT_FALLING = "std_midnight_falling";
    public static final String STD_MIDNIGHT_RAISING = "std_midnight_raising";

    public static final String STD_MINUTE = "std_minute"; // minute
    public static final String STD_MINUTE_FALLING = "std_minute_falling";
    public static final String STD_MINUTE_RAISING = "std_minute_raising";

    public static final String STD_MINUTES = "std_minutes"; // minutes
    public static final String STD_MINUTES_FALLING = "std_minutes_falling";
    public static final String STD_MINUTES_RAISING = "std_minutes_raising";

    /**
     * Only the plural seconds exists as a unit key, because the name STD_SECOND is taken by the
     * ordinal above.
     */
    public static final String STD_SECONDS = "std_seconds"; // seconds
    public static final String STD_SECONDS_FALLING = "std_seconds_falling";
    public static final String STD_SECONDS_RAISING = "std_seconds_raising";

    public static final String STD_NOON = "std_noon"; // noon
    public static final String STD_NOON_FALLING = "std_noon_falling";
    public static final String STD_NOON_RAISING = "std_noon_raising";

    /**
     * The o clock key std_o_clock is distinct from the letter key std_o and from std_oh, even
     * though all three begin with the same letter.
     */
    public static final String STD_O_CLOCK = "std_o_clock"; // o clock
    public static final String STD_O_CLOCK_FALLING = "std_o_clock_falling";
    public static final String STD_O_CLOCK_RAISING = "std_o_clock_raising";

    public static final String STD_OH = "std_oh"; // oh
    public static final String STD_OH_FALLING = "std_oh_falling";
    /**
     * A second version of oh exists only in plain form, STD_OH_VER2 below, and in falling form,
     * here. The raising form has just the one key, STD_OH_RAISING.
     */
    public static final String STD_OH_FALLING_VER2 = "std_oh_falling_ver2";
        public static final String STD_OH_RAISING = "std_oh_raising";

    public static final String STD_PERCENT = "std_percent"; // percent
    public static final String STD_PERCENT_FALLING = "std_percent_falling";
    public static final String STD_PERCENT_RAISING = "std_percent_raising";

    /**
     * STD_PM pairs with STD_AM above, and each has plain, falling and raising forms.
     */
    public static final String STD_PM = "std_pm"; // p m
    public static final String STD_PM_FALLING = "std_pm_falling";
    public static final String STD_PM_RAISING = "std_pm_raising";

    /**
     * Point has the same three forms as the other words in this group, and it is the only key here
     * that names a decimal separator.
     */
    public static final String STD_POINT = "std_point"; // point
    public static final String STD_POINT_FALLING = "std_point_falling";
    public static final String STD_POINT_RAISING = "std_point_raising";

    /**
     * There are seven silence keys, each with only a plain form. The number in each name is always
     * written with three digits, so 50 becomes 050, and the numbers are 50, then 100 to 600 in
     * steps of 100.
     */
    public static final String STD_SIL_050 = "std_sil_050";  // silence 50
    public static final String STD_SIL_100 = "std_sil_100"; // silence 100
    public static final String STD_SIL_200 = "std_sil_200";  // silence 200
    public static final String STD_SIL_300 = "std_sil_300";  // silence 300
    public static final String STD_SIL_400 = "std_sil_400";  // silence 400
    public static final String STD_SIL_500 = "std_sil_500"; // silence 500
    public static final String STD_SIL_600 = "std_sil_600"; // silence 600

    /**
     * This plain second version of oh is declared apart from STD_OH. Its value, std_oh_ver2,
     * differs from std_oh, so the two keys never clash.
     */
    public static final String STD_OH_VER2 = "std_oh_ver2"; // oh, second version

    /**
     * Paise and rupee follow the same layout as cents and dollars: singular and plural keys, each
     * with plain, falling and raising forms, plus plain _and keys for the two currency words.
     */
    public static final String STD_PAISE = "std_paise"; // paise
    public static final String STD_PAISE_FALLING = "std_paise_falling";
    public static final String STD_PAISE_RAISING = "std_paise_raising";

    public static final String STD_RUPEE = "std_rupee"; // rupee
    public static final String STD_RUPEE_AND = "std_rupee_and"; // rupee and
    public static final String STD_RUPEE_FALLING = "std_rupee_falling";
    public static final String STD_RUPEE_RAISING = "std_rupee_raising";

    public static final String STD_RUPEES = "std_rupees"; // rupees
    public static final String STD_RUPEES_AND = "std_rupees_and"; // rupees and
    public static final String STD_RUPEES_FALLING = "std_rupees_falling";
    public static final String STD_RUPEES_RAISING = "std_rupees_raising";

    // Derived Standard String Arrays
    public static final String[] STD_LETTERS = {
        STD_A, STD_B, STD_C, STD_D, STD_E, STD_F, STD_G, STD_H, STD_I, STD_J, STD_K, STD_L, STD_M, STD_N, STD_O, STD_P, STD_Q, STD_R, STD_S, STD_T, STD_U, STD_V, STD_W, STD_X, STD_Y, STD_Z
    };

    /**
     * The index equals the number: element i holds the key for i, for every i from 0 to 20, which
     * gives 21 entries. For example, index 13 yields STD_13, std_13. Any index above 20 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final String[] STD_NUMBERS_UPTO_20 = {
        STD_0, STD_1, STD_2, STD_3, STD_4, STD_5, STD_6, STD_7, STD_8, STD_9, STD_10, STD_11, STD_12, STD_13, STD_14, STD_15, STD_16, STD_17, STD_18, STD_19, STD_20
    };

    /**
     * This array has ten entries, with the key for (i + 1) * 10 at index i, so 10 is at 0, 50 is
     * at 4 and 100 is at 9. A tens digit t from 1 to 9 maps to index t - 1. STD_10 and STD_20 also
     * appear in STD_NUMBERS_UPTO_20.
     */
    public static final String[] STD_NUMBERS_TENS = {
        STD_10, STD_20, STD_30, STD_40, STD_50, STD_60, STD_70, STD_80, STD_90, STD_100
    };

    /**
     * The array is zero-based, with January at 0 and December at 11, so a month numbered 1 to 12
     * needs 1 subtracted first. For example, month 3 gives index 2, which is STD_MARCH.
     */
    public static final String[] STD_MONTHS = {
        STD_JANUARY, STD_FEBRUARY, STD_MARCH, STD_APRIL, STD_MAY, STD_JUNE, STD_JULY, STD_AUGUST, STD_SEPTEMBER, STD_OCTOBER, STD_NOVEMBER, STD_DECEMBER
    };

    /**
     * The seven entries run from Sunday at 0 to Saturday at 6. A weekday number that starts at 1,
     * or that starts from Monday, must be shifted into this order before indexing.
     */
    public static final String[] STD_DOW = {
        STD_SUNDAY, STD_MONDAY, STD_TUESDAY, STD_WEDNESDAY, STD_THURSDAY, STD_FRIDAY, STD_SATURDAY
    };

    /**
     * A day of the month d from 1 to 31 maps to index d - 1, so the 22nd gives index 21,
     * STD_TWENTYSECOND. Java allows the trailing comma after STD_THIRTYFIRST and it adds no
     * element, so the length stays 31.
     */
    public static final String[] STD_DOM = {
        STD_FIRST, STD_SECOND, STD_THIRD, STD_FOURTH, STD_FIFTH, STD_SIXTH,
        STD_SEVENTH, STD_EIGHTH, STD_NINTH, STD_TENTH, STD_ELEVENTH, STD_TWELFTH, STD_THIRTEENTH, STD_FOURTEENTH, STD_FIFTEENTH,
        STD_SIXTEENTH, STD_SEVENTEENTH, STD_EIGHTEENTH, STD_NINETEENTH, STD_TWENTIETH, STD_TWENTYFIRST, STD_TWENTYSECOND, STD_TWENTYTHIRD,
        STD_TWENTYFOURTH, STD_TWENTYFIFTH, STD_TWENTYSIXTH, STD_TWENTYSEVENTH, STD_TWENTYEIGHTH, STD_TWENTYNINTH, STD_THIRTIETH, STD_THIRTYFIRST,
        };


    /**
     * These two keys are written as literals rather than through named constants, so they appear
     * nowhere else in this interface. Neither has a falling or raising form, and neither matches
     * any number key above.
     */
    public static final String[] STD_INDIAN_NUMBER_FORMAT = {
        "std_lakh", "std_crorer"
    };
}
