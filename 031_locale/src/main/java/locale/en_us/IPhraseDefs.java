/*
 * Declares the en_us phrase identifiers as string constants and groups some of them into lookup
 * arrays. Every constant's value is its own name in lower case, so an identifier reads the same as
 * a Java symbol and as the text key it holds. Most words come in three forms: a plain one, one
 * ending in _falling and one ending in _raising. For letters, numbers and dates these forms are
 * declared as parallel blocks in the same order. The arrays at the end hold only plain-form
 * constants and are indexed from zero, so a value maps to an entry by its offset from the first
 * element.
 */
package locale.en_us;

/**
 * Fields declared in an interface are implicitly public, static and final, and these are
 * initialized with string literals, so each is a compile-time constant. An implementing class can
 * use them unqualified, and the compiler may inline the values into callers, so changing a value
 * means recompiling the code that uses it.
 */
public interface IPhraseDefs {
    /* standard sound files */
    String STD_A = "std_a";
    /**
     * The letter constants run A to Z in alphabet order, each with the value "std_" plus the
     * lower-case letter; the _falling and _raising blocks below repeat the same pattern with a
     * suffix added.
     */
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
     * STD_MINUS is declared with the letters but is not an element of STD_LETTERS, so it has no
     * array index and must be named directly. STD_LETTERS has 26 entries, A to Z, so a lower-case
     * letter's index is its offset from 'a': for example, 'c' - 'a' = 2 gives STD_C.
     */
    String STD_MINUS = "std_minus";

    /**
     * Number words cover each value 0 to 20 on its own, then only the tens 30 to 90 and the
     * multipliers 100, 1000 and 1000000. Any other value has to be built from several of these: 47
     * has no constant of its own and would take STD_40 followed by STD_7.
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
    /**
     * STD_10 and STD_20 are both elements of two arrays, STD_NUMBERS_UPTO_20 and STD_NUMBERS_TENS,
     * at different indexes: STD_10 is at index 10 in the first and index 0 in the second.
     */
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
    String STD_30 = "std_30";
    String STD_40 = "std_40";
    String STD_50 = "std_50";
    String STD_60 = "std_60";
    String STD_70 = "std_70";
    String STD_80 = "std_80";
    String STD_90 = "std_90";
    String STD_100 = "std_100";
    String STD_1000 = "std_1000";
    /**
     * The larger multipliers STD_1000000000 and STD_1000000000000 are declared further down with
     * their variants, outside this block's order.
     */
    String STD_1000000 = "std_1000000";


    /**
     * This block has the same entries, in the same order, as the plain letter and number block
     * above, each value being the plain value followed by "_falling".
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
    String STD_MINUS_FALLING = "std_minus_falling";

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
    String STD_30_FALLING = "std_30_falling";
    String STD_40_FALLING = "std_40_falling";
    String STD_50_FALLING = "std_50_falling";
    String STD_60_FALLING = "std_60_falling";
    String STD_70_FALLING = "std_70_falling";
    String STD_80_FALLING = "std_80_falling";
    String STD_90_FALLING = "std_90_falling";
    String STD_100_FALLING = "std_100_falling";
    String STD_1000_FALLING = "std_1000_falling";
    String STD_1000000_FALLING = "std_1000000_falling";

    /**
     * Same layout again with the suffix "_raising". Lookups that build a key by appending a suffix
     * have to match this spelling exactly.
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
    String STD_MINUS_RAISING = "std_minus_raising";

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
    String STD_30_RAISING = "std_30_raising";
    String STD_40_RAISING = "std_40_raising";
    String STD_50_RAISING = "std_50_raising";
    String STD_60_RAISING = "std_60_raising";
    String STD_70_RAISING = "std_70_raising";
    String STD_80_RAISING = "std_80_raising";
    String STD_90_RAISING = "std_90_raising";
    String STD_100_RAISING = "std_100_raising";
    String STD_1000_RAISING = "std_1000_raising";
    String STD_1000000_RAISING = "std_1000000_raising";

    /**
     * Months are declared January to December, the same order STD_MONTHS uses.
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
     * Weekdays start at Sunday, matching the order of STD_DOW.
     */
    String STD_SUNDAY = "std_sunday";
    String STD_MONDAY = "std_monday";
    String STD_TUESDAY = "std_tuesday";
    String STD_WEDNESDAY = "std_wednesday";
    String STD_THURSDAY = "std_thursday";
    String STD_FRIDAY = "std_friday";
    String STD_SATURDAY = "std_saturday";

    /**
     * The ordinals first to thirty-first give 31 entries, and all of them appear in this order in
     * STD_DOM.
     */
    String STD_FIRST = "std_first";
    String STD_SECOND = "std_second";
    String STD_THIRD = "std_third";
    String STD_FOURTH = "std_fourth";
    String STD_FIFTH = "std_fifth";
    String STD_SIXTH = "std_sixth";
    String STD_SEVENTH = "std_seventh";
    String STD_EIGHTH = "std_eighth";
    String STD_NINTH = "std_ninth";
    String STD_TENTH = "std_tenth";
    String STD_ELEVENTH = "std_eleventh";
    String STD_TWELFTH = "std_twelfth";
    String STD_THIRTEENTH = "std_thirteenth";
    String STD_FOURTEENTH = "std_fourteenth";
    String STD_FIFTEENTH = "std_fifteenth";
    String STD_SIXTEENTH = "std_sixteenth";
    String STD_SEVENTEENTH = "std_seventeenth";
    String STD_EIGHTEENTH = "std_eighteenth";
    String STD_NINETEENTH = "std_nineteenth";
    String STD_TWENTIETH = "std_twentieth";
    /**
     * From twenty-first on, each ordinal is a single identifier with the words joined together
     * without a separator, as in std_twentyfirst, not a tens word plus an ordinal.
     */
    String STD_TWENTYFIRST = "std_twentyfirst";
    String STD_TWENTYSECOND = "std_twentysecond";
    String STD_TWENTYTHIRD = "std_twentythird";
    String STD_TWENTYFOURTH = "std_twentyfourth";
    String STD_TWENTYFIFTH = "std_twentyfifth";
    String STD_TWENTYSIXTH = "std_twentysixth";
    String STD_TWENTYSEVENTH = "std_twentyseventh";
    String STD_TWENTYEIGHTH = "std_twentyeighth";
    String STD_TWENTYNINTH = "std_twentyninth";
    String STD_THIRTIETH = "std_thirtieth";
    String STD_THIRTYFIRST = "std_thirtyfirst";

    /**
     * Falling forms of the month, weekday and ordinal blocks, in the same order as their plain
     * counterparts.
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

    String STD_SUNDAY_FALLING = "std_sunday_falling";
    String STD_MONDAY_FALLING = "std_monday_falling";
    String STD_TUESDAY_FALLING = "std_tuesday_falling";
    String STD_WEDNESDAY_FALLING = "std_wednesday_falling";
    String STD_THURSDAY_FALLING = "std_thursday_falling";
    String STD_FRIDAY_FALLING = "std_friday_falling";
    String STD_SATURDAY_FALLING = "std_saturday_falling";

    String STD_FIRST_FALLING = "std_first_falling";
    String STD_SECOND_FALLING = "std_second_falling";
    String STD_THIRD_FALLING = "std_third_falling";
    String STD_FOURTH_FALLING = "std_fourth_falling";
    String STD_FIFTH_FALLING = "std_fifth_falling";
    String STD_SIXTH_FALLING = "std_sixth_falling";
    String STD_SEVENTH_FALLING = "std_seventh_falling";
    String STD_EIGHTH_FALLING = "std_eighth_falling";
    String STD_NINTH_FALLING = "std_ninth_falling";
    String STD_TENTH_FALLING = "std_tenth_falling";
    String STD_ELEVENTH_FALLING = "std_eleventh_falling";
    String STD_TWELFTH_FALLING = "std_twelfth_falling";
    String STD_THIRTEENTH_FALLING = "std_thirteenth_falling";
    String STD_FOURTEENTH_FALLING = "std_fourteenth_falling";
    String STD_FIFTEENTH_FALLING = "std_fifteenth_falling";
    String STD_SIXTEENTH_FALLING = "std_sixteenth_falling";
    String STD_SEVENTEENTH_FALLING = "std_seventeenth_falling";
    String STD_EIGHTEENTH_FALLING = "std_eighteenth_falling";
    String STD_NINETEENTH_FALLING = "std_nineteenth_falling";
    String STD_TWENTIETH_FALLING = "std_twentieth_falling";
    String STD_TWENTYFIRST_FALLING = "std_twentyfirst_falling";
    String STD_TWENTYSECOND_FALLING = "std_twentysecond_falling";
    String STD_TWENTYTHIRD_FALLING = "std_twentythird_falling";
    String STD_TWENTYFOURTH_FALLING = "std_twentyfourth_falling";
    String STD_TWENTYFIFTH_FALLING = "std_twentyfifth_falling";
    String STD_TWENTYSIXTH_FALLING = "std_twentysixth_falling";
    String STD_TWENTYSEVENTH_FALLING = "std_twentyseventh_falling";
    String STD_TWENTYEIGHTH_FALLING = "std_twentyeighth_falling";
    String STD_TWENTYNINTH_FALLING = "std_twentyninth_falling";
    String STD_THIRTIETH_FALLING = "std_thirtieth_falling";
    String STD_THIRTYFIRST_FALLING = "std_thirtyfirst_falling";

    /**
     * Raising forms of the same three blocks, again in the same order.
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

    String STD_SUNDAY_RAISING = "std_sunday_raising";
    String STD_MONDAY_RAISING = "std_monday_raising";
    String STD_TUESDAY_RAISING = "std_tuesday_raising";
    String STD_WEDNESDAY_RAISING = "std_wednesday_raising";
    String STD_THURSDAY_RAISING = "std_thursday_raising";
    String STD_FRIDAY_RAISING = "std_friday_raising";
    String STD_SATURDAY_RAISING = "std_saturday_raising";

    String STD_FIRST_RAISING = "std_first_raising";
    String STD_SECOND_RAISING = "std_second_raising";
    String STD_THIRD_RAISING = "std_third_raising";
    String STD_FOURTH_RAISING = "std_fourth_raising";
    String STD_FIFTH_RAISING = "std_fifth_raising";
    String STD_SIXTH_RAISING = "std_sixth_raising";
    String STD_SEVENTH_RAISING = "std_seventh_raising";
    String STD_EIGHTH_RAISING = "std_eighth_raising";
    String STD_NINTH_RAISING = "std_ninth_raising";
    String STD_TENTH_RAISING = "std_tenth_raising";
    String STD_ELEVENTH_RAISING = "std_eleventh_raising";
    String STD_TWELFTH_RAISING = "std_twelfth_raising";
    String STD_THIRTEENTH_RAISING = "std_thirteenth_raising";
    String STD_FOURTEENTH_RAISING = "std_fourteenth_raising";
    String STD_FIFTEENTH_RAISING = "std_fifteenth_raising";
    String STD_SIXTEENTH_RAISING = "std_sixteenth_raising";
    String STD_SEVENTEENTH_RAISING = "std_seventeenth_raising";
    String STD_EIGHTEENTH_RAISING = "std_eighteenth_raising";
    String STD_NINETEENTH_RAISING = "std_nineteenth_raising";
    String STD_TWENTIETH_RAISING = "std_twentieth_raising";
    String STD_TWENTYFIRST_RAISING = "std_twentyfirst_raising";
    String STD_TWENTYSECOND_RAISING = "std_twentysecond_raising";
    String STD_TWENTYTHIRD_RAISING = "std_twentythird_raising";
    String STD_TWENTYFOURTH_RAISING = "std_twentyfourth_raising";
    String STD_TWENTYFIFTH_RAISING = "std_twentyfifth_raising";
    String STD_TWENTYSIXTH_RAISING = "std_twentysixth_raising";
    String STD_TWENTYSEVENTH_RAISING = "std_twentyseventh_raising";
    String STD_TWENTYEIGHTH_RAISING = "std_twentyeighth_raising";
    String STD_TWENTYNINTH_RAISING = "std_twentyninth_raising";
    String STD_THIRTIETH_RAISING = "std_thirtieth_raising";
    String STD_THIRTYFIRST_RAISING = "std_thirtyfirst_raising";

    /**
     * STD_NEGATIVE is a separate identifier from STD_MINUS; both have all three forms.
     */
    String STD_NEGATIVE = "std_negative";
    String STD_NEGATIVE_FALLING = "std_negative_falling";
    String STD_NEGATIVE_RAISING = "std_negative_raising";

    /**
     * Billion and trillion are declared here with their variants, but the two raising forms come
     * last, after the trillion falling form. They still follow the naming pattern, so a lookup by
     * name works even though the declaration order does not.
     */
    String STD_1000000000 = "std_1000000000";
    String STD_1000000000_FALLING = "std_1000000000_falling";
    String STD_1000000000000 = "std_1000000000000";
    String STD_1000000000000_FALLING = "std_1000000000000_falling";
    String STD_1000000000000_RAISING = "std_1000000000000_raising";
    String STD_1000000000_RAISING = "std_1000000000_raising";

    /**
     * From here on, each word keeps its plain, _falling and _raising forms next to each other
     * rather than in separate blocks, and the groups follow a roughly alphabetical order.
     */
    String STD_AM = "std_am";
    String STD_AM_FALLING = "std_am_falling";
    String STD_AM_RAISING = "std_am_raising";

    String STD_AND = "std_and";
    String STD_AND_FALLING = "std_and_falling";
    String STD_AND_RAISING = "std_and_raising";

    /**
     * STD_A_BEEP has only this one form and does not appear in any array.
     */
    String STD_A_BEEP = "std_a_beep";

    /**
     * Singular and plural units are separate identifiers, and nothing in this interface chooses
     * between them: a count of 1 would call for STD_CENT and a count of 2 for STD_CENTS. The same
     * holds for the dollar, hour and minute pairs below.
     */
    String STD_CENT = "std_cent";
    String STD_CENT_FALLING = "std_cent_falling";
    String STD_CENT_RAISING = "std_cent_raising";

    String STD_CENTS = "std_cents";
    String STD_CENTS_FALLING = "std_cents_falling";
    String STD_CENTS_RAISING = "std_cents_raising";

    String STD_DOLLAR = "std_dollar";
    /**
     * STD_DOLLAR_AND and STD_DOLLARS_AND each join a currency word and the word of STD_AND into
     * one identifier, and neither has a _falling or _raising form.
     */
    String STD_DOLLAR_AND = "std_dollar_and";
    String STD_DOLLAR_FALLING = "std_dollar_falling";
    String STD_DOLLAR_RAISING = "std_dollar_raising";

    String STD_DOLLARS = "std_dollars";
    String STD_DOLLARS_AND = "std_dollars_and";
    String STD_DOLLARS_FALLING = "std_dollars_falling";
    String STD_DOLLARS_RAISING = "std_dollars_raising";

    /**
     * Time words cover hour, minute and second units, midnight, noon, o'clock and am/pm, each with
     * three forms.
     */
    String STD_HOUR = "std_hour";
    String STD_HOUR_FALLING = "std_hour_falling";
    String STD_HOUR_RAISING = "std_hour_raising";

    String STD_HOURS = "std_hours";
    String STD_HOURS_FALLING = "std_hours_falling";
    String STD_HOURS_RAISING = "std_hours_raising";

    String STD_MIDNIGHT = "std_midnight";
    String STD_MIDNIGHT_FALLING = "std_midnight_falling";
    String STD_MIDNIGHT_RAISING = "std_midnight_raising";

    String STD_MINUTE = "std_minute";
    String STD_MINUTE_FALLING = "std_minute_falling";
    String STD_MINUTE_RAISING = "std_minute_raising";

    String STD_MINUTES = "std_minutes";
    String STD_MINUTES_FALLING = "std_minutes_falling";
    String STD_MINUTES_RAISING = "std_minutes_raising";

    /**
     * Only the plural is declared here. The value std_second already belongs to the ordinal
     * STD_SECOND, so any new singular time-unit constant would need a different value to stay
     * distinct.
     */
    String STD_SECONDS = "std_seconds";
    String STD_SECONDS_FALLING = "std_seconds_falling";
    String STD_SECONDS_RAISING = "std_seconds_raising";

    String STD_NOON = "std_noon";
    String STD_NOON_FALLING = "std_noon_falling";
    String STD_NOON_RAISING = "std_noon_raising";

    /**
     * The value spells the word as o_clock, with an underscore where the apostrophe would be, so
     * the identifier is made only of letters and underscores.
     */
    String STD_O_CLOCK = "std_o_clock";
    String STD_O_CLOCK_FALLING = "std_o_clock_falling";
    String STD_O_CLOCK_RAISING = "std_o_clock_raising";

    /**
     * STD_OH has extra _VER2 identifiers: STD_OH_FALLING_VER2 just below and STD_OH_VER2 after the
     * silence block. No raising _VER2 form is declared.
     */
    String STD_OH = "std_oh";
    String STD_OH_FALLING = "std_oh_falling";
    String STD_OH_FALLING_VER2 = "std_oh_falling_ver2";
    String STD_OH_RAISING = "std_oh_raising";

    /**
     * Percent and point each carry the usual three forms, like the other unit words.
     */
    String STD_PERCENT = "std_percent";
    String STD_PERCENT_FALLING = "std_percent_falling";
    String STD_PERCENT_RAISING = "std_percent_raising";

    String STD_PM = "std_pm";
    String STD_PM_FALLING = "std_pm_falling";
    String STD_PM_RAISING = "std_pm_raising";

    String STD_POINT = "std_point";
    String STD_POINT_FALLING = "std_point_falling";
    String STD_POINT_RAISING = "std_point_raising";

    /* silence */
    String STD_SIL_050 = "std_sil_050";
    /**
     * The silence identifiers differ only in their numeric suffix, which rises from 050 through
     * 600. The leading zero in 050, on the line above, keeps every suffix three digits wide.
     */
    String STD_SIL_100 = "std_sil_100";
    String STD_SIL_200 = "std_sil_200";
    String STD_SIL_300 = "std_sil_300";
    String STD_SIL_400 = "std_sil_400";
    String STD_SIL_500 = "std_sil_500";
    String STD_SIL_600 = "std_sil_600";

    /**
     * STD_OH_VER2 is declared apart from the other STD_OH forms but follows the same naming
     * pattern, its value being its lower-cased name.
     */
    String STD_OH_VER2 = "std_oh_ver2";

    /* phrase arrays */
    String[] STD_LETTERS = {
            STD_A, STD_B, STD_C, STD_D, STD_E, STD_F, STD_G, STD_H,
            STD_I, STD_J, STD_K, STD_L, STD_M, STD_N, STD_O, STD_P,
            STD_Q, STD_R, STD_S, STD_T, STD_U, STD_V, STD_W, STD_X,
            STD_Y, STD_Z
    };

    /**
     * The index equals the number, so STD_NUMBERS_UPTO_20[13] is STD_13. Valid indexes are 0 to
     * 20, and index 21 throws ArrayIndexOutOfBoundsException.
     */
    String[] STD_NUMBERS_UPTO_20 = {
            STD_0, STD_1, STD_2, STD_3, STD_4, STD_5, STD_6, STD_7,
            STD_8, STD_9, STD_10, STD_11, STD_12, STD_13, STD_14,
            STD_15, STD_16, STD_17, STD_18, STD_19, STD_20
    };

    /**
     * Index i holds the constant for (i + 1) * 10. Tens digit 4 gives index 3, which is STD_40;
     * index 9 is STD_100. A tens digit of 0 would give index -1, so zero tens has no entry here.
     */
    String[] STD_NUMBERS_TENS = {
            STD_10, STD_20, STD_30, STD_40, STD_50, STD_60, STD_70,
            STD_80, STD_90, STD_100
    };

    /**
     * January is at index 0. java.util.Calendar.MONTH is also zero-based with JANUARY = 0, so its
     * value indexes this array directly. A month numbered from 1 needs 1 subtracted: 12 gives 11,
     * which is STD_DECEMBER.
     */
    String[] STD_MONTHS = {
            STD_JANUARY, STD_FEBRUARY, STD_MARCH, STD_APRIL, STD_MAY,
            STD_JUNE, STD_JULY, STD_AUGUST, STD_SEPTEMBER,
            STD_OCTOBER, STD_NOVEMBER, STD_DECEMBER
    };

    /**
     * Sunday is at index 0. java.util.Calendar.DAY_OF_WEEK has SUNDAY = 1, so subtract 1: SATURDAY
     * = 7 gives 6, which is STD_SATURDAY. java.time.DayOfWeek.getValue() numbers Monday as 1 and
     * Sunday as 7, so subtracting one from it does not line up with this order.
     */
    String[] STD_DOW = {
            STD_SUNDAY, STD_MONDAY, STD_TUESDAY, STD_WEDNESDAY,
            STD_THURSDAY, STD_FRIDAY, STD_SATURDAY
    };

    /**
     * There are 31 entries, and day of month d is at index d - 1: day 22 gives 21, which is
     * STD_TWENTYSECOND. Day 0 or day 32 falls outside the array. STD_SECOND here is the ordinal,
     * not a time unit.
     */
    String[] STD_DOM = {
            STD_FIRST, STD_SECOND, STD_THIRD, STD_FOURTH, STD_FIFTH,
            STD_SIXTH, STD_SEVENTH, STD_EIGHTH, STD_NINTH, STD_TENTH,
            STD_ELEVENTH, STD_TWELFTH, STD_THIRTEENTH, STD_FOURTEENTH,
            STD_FIFTEENTH, STD_SIXTEENTH, STD_SEVENTEENTH,
            STD_EIGHTEENTH, STD_NINETEENTH, STD_TWENTIETH,
            STD_TWENTYFIRST, STD_TWENTYSECOND, STD_TWENTYTHIRD,
            STD_TWENTYFOURTH, STD_TWENTYFIFTH, STD_TWENTYSIXTH,
            STD_TWENTYSEVENTH, STD_TWENTYEIGHTH, STD_TWENTYNINTH,
            STD_THIRTIETH, STD_THIRTYFIRST
    };
}
