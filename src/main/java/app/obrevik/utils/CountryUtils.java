/*
 * Turns short identifier strings into Android drawable resource IDs for display. One method maps a
 * dialing-prefix string or a two-letter region string to a flag image; the other maps a single
 * capital letter to a letter icon. Both methods are static and keep no state, so no call order is
 * needed. Each resolves its input with one exact-match String switch. The flag lookup reports a
 * miss as 0, while the letter lookup never misses because it falls back to a generic user icon.
 * Both need a non-null argument, because switching on a null String throws NullPointerException.
 */
package app.obrevik.utils;

import app.obrevik.call.R;

/**
 * Has only static lookups and no fields, so nothing has to be created or initialised before either
 * method is called.
 */
public class CountryUtils {
    /**
     * Compares countryCode whole and character for character with the case labels below. Nothing
     * is trimmed, case-folded, or stripped of a leading plus or zeros, so "+44", " 44" and "044"
     * all miss and return 0, while "44" hits. The keys come in two forms: digit strings, then
     * lowercase two-letter strings. A few drawables can be reached through several spellings. A
     * String switch compiles to a hash-code dispatch followed by an equals check, rather than one
     * equals call per label.
     */
    public static int getFlagImage(String countryCode){
        // 0 is the not-found result. It survives to the return whenever no label matches, because
        // the switch has no default branch. Android never gives a resource the ID 0, so a caller
        // can test for 0 before handing the value to an image view or a Resources call, which
        // would otherwise fail to find a resource.
        int flag_ic=0;
        // A null countryCode throws NullPointerException here, before any label is compared. The 0
        // fallback therefore covers unknown strings, not missing ones.
        switch (countryCode){
            // Stacked labels fall through to one shared body, so "1" and "001" give the same
            // drawable. The zero-padded form matches only because it is listed as its own literal;
            // the input is never parsed as a number, so "0001" returns 0.
            case "1":
            case "001":
                // Every case body assigns one R.drawable constant and then breaks. A missing break
                // would let control run into the next body and overwrite flag_ic with the
                // following case's drawable, without any compile error.
                flag_ic = R.drawable.flag_united_states_of_america;
                break;
            // This one-character key is distinct from every longer key that starts with the same
            // digit. An input must equal "7" exactly to land here; a longer digit string beginning
            // with 7 is never cut down to this entry.
            case "7":
                flag_ic = R.drawable.flag_kazakhstan;
                break;

            // As with the group above, "11" and "011" are two independent literals that share one
            // body. Inputs such as "0011" or "+11" reach neither of them and return 0.
            case "11":
            case "011":
                flag_ic = R.drawable.flag_canada;
                break;

            case "20":
                flag_ic = R.drawable.flag_egypt;
                break;

            case "27":
                flag_ic = R.drawable.flag_south_africa;
                break;

            case "30":
                flag_ic = R.drawable.flag_greece;
                break;

            case "31":
                flag_ic = R.drawable.flag_netherlands;
                break;

            case "32":
                flag_ic = R.drawable.flag_belgium;
                break;

            case "33":
                flag_ic = R.drawable.flag_france;
                break;

            case "34":
                flag_ic = R.drawable.flag_spain;
                break;

            case "36":
                flag_ic = R.drawable.flag_hungary;
                break;

            case "39":
                flag_ic = R.drawable.flag_italy;
                break;

            case "40":
                flag_ic = R.drawable.flag_romania;
                break;

            case "41":
                flag_ic = R.drawable.flag_switzerland;
                break;

            case "43":
                flag_ic = R.drawable.flag_austria;
                break;

            case "44":
                flag_ic = R.drawable.flag_united_kingdom;
                break;

            case "45":
                flag_ic = R.drawable.flag_denmark;
                break;

            case "46":
                flag_ic = R.drawable.flag_sweden;
                break;

            case "47":
                flag_ic = R.drawable.flag_norway;
                break;

            case "48":
                flag_ic = R.drawable.flag_poland;
                break;

            case "49":
                flag_ic = R.drawable.flag_germany;
                break;

            case "51":
                flag_ic = R.drawable.flag_peru;
                break;

            case "52":
                flag_ic = R.drawable.flag_mexico;
                break;

            case "53":
                flag_ic = R.drawable.flag_cuba;
                break;

            case "54":
                flag_ic = R.drawable.flag_argentina;
                break;

            case "55":
                flag_ic = R.drawable.flag_brazil;
                break;

            case "56":
                flag_ic = R.drawable.flag_chile;
                break;

            case "57":
                flag_ic = R.drawable.flag_colombia;
                break;

            case "58":
                flag_ic = R.drawable.flag_venezuela;
                break;

            case "60":
                flag_ic = R.drawable.flag_malaysia;
                break;

            case "61":
                flag_ic = R.drawable.flag_australia;
                break;

            case "62":
                flag_ic = R.drawable.flag_indonesia;
                break;

            case "63":
                flag_ic = R.drawable.flag_philippines;
                break;

            case "64":
                flag_ic = R.drawable.flag_new_zealand;
                break;

            case "65":
                flag_ic = R.drawable.flag_singapore;
                break;

            case "66":
                flag_ic = R.drawable.flag_thailand;
                break;

            // Labels need not be in numeric order, because the switch matches by value alone. "91"
            // is listed after "81" and before "82", yet each of the three resolves exactly as if
            // the list were sorted.
            case "81":
                flag_ic = R.drawable.flag_japan;
                break;

            // "91" and the four-character "0091" share this body. The form with leading zeros
            // works only because it is spelled out, so "091" still falls through to 0.
            case "91":
            case "0091":
                flag_ic = R.drawable.flag_india;
                break;

            case "82":
                flag_ic = R.drawable.flag_south_korea;
                break;

            case "84":
                flag_ic = R.drawable.flag_vietnam;
                break;

            case "86":
                flag_ic = R.drawable.flag_china;
                break;

            case "90":
                flag_ic = R.drawable.flag_turkey;
                break;

            // Three literals share this body, including the six-character "009231". Matching is on
            // the whole string, so an input that only starts with one of them, such as "00923",
            // matches none of the three and returns 0.
            case "92":
            case "0092":
            case "009231":
                flag_ic = R.drawable.flag_pakistan;
                break;

            case "93":
                flag_ic = R.drawable.flag_afghanistan;
                break;

            case "94":
                flag_ic = R.drawable.flag_sri_lanka;
                break;

            case "95":
                flag_ic = R.drawable.flag_myanmar;
                break;

            case "98":
                flag_ic = R.drawable.flag_iran;
                break;

            // The three-character digit keys start here. Whole-string comparison keeps them apart
            // from shorter keys: an input of "21" returns 0, even though "212", "213" and other
            // keys beginning with those digits are listed.
            case "212":
                flag_ic = R.drawable.flag_morocco;
                break;

            case "213":
                flag_ic =R.drawable.flag_algeria;
                break;

            case "216":
                flag_ic =R.drawable.flag_tunisia;
                break;

            case "218":
                flag_ic =R.drawable.flag_libya;
                break;

            case "220":
                flag_ic =R.drawable.flag_gambia;
                break;

            case "221":
                flag_ic =R.drawable.flag_senegal;
                break;

            case "222":
                flag_ic =R.drawable.flag_mauritania;
                break;

            case "223":
                flag_ic =R.drawable.flag_mali;
                break;

            case "224":
                flag_ic =R.drawable.flag_guinea;
                break;

            case "226":
                flag_ic =R.drawable.flag_burkina_faso;
                break;

            case "227":
                flag_ic =R.drawable.flag_niger;
                break;

            case "228":
                flag_ic =R.drawable.flag_togo;
                break;

            case "229":
                flag_ic =R.drawable.flag_benin;
                break;

            case "230":
                flag_ic =R.drawable.flag_mauritius;
                break;

            case "231":
                flag_ic =R.drawable.flag_liberia;
                break;

            case "232":
                flag_ic =R.drawable.flag_sierra_leone;
                break;

            case "233":
                flag_ic =R.drawable.flag_ghana;
                break;

            case "234":
                flag_ic =R.drawable.flag_nigeria;
                break;

            case "235":
                flag_ic =R.drawable.flag_chad;
                break;

            case "236":
                flag_ic =R.drawable.flag_central_african_republic;
                break;

            case "237":
                flag_ic =R.drawable.flag_cameroon;
                break;

            case "238":
                flag_ic =R.drawable.flag_cape_verde;
                break;

            case "239":
                flag_ic =R.drawable.flag_sao_tome_and_principe;
                break;

            case "240":
                flag_ic =R.drawable.flag_equatorial_guinea;
                break;

            case "241":
                flag_ic =R.drawable.flag_gabon;
                break;

            case "242":
                flag_ic =R.drawable.flag_republic_of_the_congo;
                break;

            case "243":
                flag_ic =R.drawable.flag_democratic_republic_of_the_congo;
                break;

            case "244":
                flag_ic =R.drawable.flag_angola;
                break;

            case "245":
                flag_ic =R.drawable.flag_guinea_bissau;
                break;

            case "248":
                flag_ic =R.drawable.flag_seychelles;
                break;

            case "249":
                flag_ic =R.drawable.flag_sudan;
                break;

            case "250":
                flag_ic =R.drawable.flag_rwanda;
                break;

            case "251":
                flag_ic =R.drawable.flag_ethiopia;
                break;

            case "252":
                flag_ic =R.drawable.flag_somalia;
                break;

            case "253":
                flag_ic =R.drawable.flag_djibouti;
                break;

            case "254":
                flag_ic =R.drawable.flag_kenya;
                break;

            case "255":
                flag_ic =R.drawable.flag_tanzania;
                break;

            case "256":
                flag_ic =R.drawable.flag_uganda;
                break;

            case "257":
                flag_ic =R.drawable.flag_burundi;
                break;

            case "258":
                flag_ic =R.drawable.flag_mozambique;
                break;

            case "260":
                flag_ic =R.drawable.flag_zambia;
                break;

            case "261":
                flag_ic =R.drawable.flag_madagascar;
                break;

            // The drawable assigned here is also assigned under other keys further down. The
            // mapping from key to flag is therefore many-to-one, and a returned int cannot be
            // turned back into a unique key.
            case "262":
                flag_ic =R.drawable.flag_martinique;
                break;

            case "263":
                flag_ic =R.drawable.flag_zimbabwe;
                break;

            case "264":
                flag_ic =R.drawable.flag_namibia;
                break;

            case "265":
                flag_ic =R.drawable.flag_malawi;
                break;

            case "266":
                flag_ic =R.drawable.flag_lesotho;
                break;

            case "267":
                flag_ic =R.drawable.flag_botswana;
                break;

            case "268":
                flag_ic =R.drawable.flag_swaziland;
                break;

            case "269":
                flag_ic =R.drawable.flag_comoros;
                break;

            case "290":
                flag_ic =R.drawable.flag_saint_helena;
                break;

            case "291":
                flag_ic =R.drawable.flag_eritrea;
                break;

            case "297":
                flag_ic =R.drawable.flag_aruba;
                break;

            case "298":
                flag_ic =R.drawable.flag_faroe_islands;
                break;

            case "299":
                flag_ic =R.drawable.flag_greenland;
                break;

            case "350":
                flag_ic =R.drawable.flag_gibraltar;
                break;

            case "351":
                flag_ic =R.drawable.flag_portugal;
                break;

            case "352":
                flag_ic =R.drawable.flag_luxembourg;
                break;

            case "353":
                flag_ic =R.drawable.flag_ireland;
                break;

            case "355":
                flag_ic =R.drawable.flag_albania;
                break;

            case "356":
                flag_ic =R.drawable.flag_malta;
                break;

            case "357":
                flag_ic =R.drawable.flag_cyprus;
                break;

            case "358":
                flag_ic =R.drawable.flag_finland;
                break;

            case "359":
                flag_ic =R.drawable.flag_bulgaria;
                break;

            case "370":
                flag_ic =R.drawable.flag_lithuania;
                break;

            case "371":
                flag_ic =R.drawable.flag_latvia;
                break;

            case "372":
                flag_ic =R.drawable.flag_estonia;
                break;

            case "373":
                flag_ic =R.drawable.flag_moldova;
                break;

            case "374":
                flag_ic =R.drawable.flag_armenia;
                break;

            case "375":
                flag_ic =R.drawable.flag_belarus;
                break;

            case "376":
                flag_ic =R.drawable.flag_andorra;
                break;

            case "377":
                flag_ic =R.drawable.flag_monaco;
                break;

            case "378":
                flag_ic =R.drawable.flag_san_marino;
                break;

            case "380":
                flag_ic =R.drawable.flag_ukraine;
                break;

            case "381":
                flag_ic =R.drawable.flag_serbia;
                break;

            case "382":
                flag_ic =R.drawable.flag_of_montenegro;
                break;

            case "385":
                flag_ic =R.drawable.flag_croatia;
                break;

            case "386":
                flag_ic =R.drawable.flag_slovenia;
                break;

            case "387":
                flag_ic =R.drawable.flag_bosnia;
                break;

            case "389":
                flag_ic =R.drawable.flag_macedonia;
                break;

            case "420":
                flag_ic =R.drawable.flag_czech_republic;
                break;

            case "421":
                flag_ic =R.drawable.flag_slovakia;
                break;

            case "423":
                flag_ic =R.drawable.flag_liechtenstein;
                break;

            case "500":
                flag_ic =R.drawable.flag_falkland_islands;
                break;

            case "501":
                flag_ic =R.drawable.flag_belize;
                break;

            case "502":
                flag_ic =R.drawable.flag_guatemala;
                break;

            case "503":
                flag_ic =R.drawable.flag_el_salvador;
                break;

            case "504":
                flag_ic =R.drawable.flag_honduras;
                break;

            case "505":
                flag_ic =R.drawable.flag_nicaragua;
                break;

            case "506":
                flag_ic =R.drawable.flag_costa_rica;
                break;

            case "507":
                flag_ic =R.drawable.flag_panama;
                break;

            case "508":
                flag_ic =R.drawable.flag_saint_pierre;
                break;

            case "509":
                flag_ic =R.drawable.flag_haiti;
                break;

            case "591":
                flag_ic =R.drawable.flag_bolivia;
                break;

            case "592":
                flag_ic =R.drawable.flag_guyana;
                break;

            case "593":
                flag_ic =R.drawable.flag_ecuador;
                break;

            case "595":
                flag_ic =R.drawable.flag_paraguay;
                break;

            // Reuses a drawable already returned for another digit key, so the two inputs produce
            // identical results.
            case "596":
                flag_ic =R.drawable.flag_martinique;
                break;

            case "597":
                flag_ic =R.drawable.flag_suriname;
                break;

            case "598":
                flag_ic =R.drawable.flag_uruguay;
                break;

            case "673":
                flag_ic =R.drawable.flag_brunei;
                break;

            case "674":
                flag_ic =R.drawable.flag_nauru;
                break;

            case "675":
                flag_ic =R.drawable.flag_papua_new_guinea;
                break;

            case "676":
                flag_ic =R.drawable.flag_tonga;
                break;

            case "677":
                flag_ic =R.drawable.flag_soloman_islands;
                break;

            case "678":
                flag_ic = R.drawable.flag_vanuatu;
                break;

            case "679":
                flag_ic = R.drawable.flag_fiji;
                break;

            case "680":
                flag_ic =R.drawable.flag_palau;
                break;

            case "681":
                flag_ic =R.drawable.flag_wallis_and_futuna;
                break;

            case "682":
                flag_ic =R.drawable.flag_cook_islands;
                break;

            case "683":
                flag_ic =R.drawable.flag_niue;
                break;

            case "685":
                flag_ic =R.drawable.flag_samoa;
                break;

            case "686":
                flag_ic =R.drawable.flag_kiribati;
                break;

            case "687":
                flag_ic = R.drawable.flag_new_caledonia;
                break;

            case "688":
                flag_ic =R.drawable.flag_tuvalu;
                break;

            case "689":
                flag_ic = R.drawable.flag_french_polynesia;
                break;

            case "690":
                flag_ic =R.drawable.flag_tokelau;
                break;

            case "691":
                flag_ic = R.drawable.flag_micronesia;
                break;

            case "692":
                flag_ic =R.drawable.flag_marshall_islands;
                break;

            case "810":
                flag_ic = R.drawable.flag_russian_federation;
                break;

            case "850":
                flag_ic =R.drawable.flag_north_korea;
                break;

            case "852":
                flag_ic = R.drawable.flag_hong_kong;
                break;

            case "853":
                flag_ic = R.drawable.flag_macao;
                break;

            case "855":
                flag_ic =R.drawable.flag_cambodia;
                break;

            case "856":
                flag_ic = R.drawable.flag_laos;
                break;

            case "870":
                flag_ic =R.drawable.flag_pitcairn_islands;
                break;

            // "880" and the six-character "008801" share one body. As with the other multi-label
            // groups, a prefix of "008801" such as "0088" does not match, and neither does any
            // longer string.
            case "880":
            case "008801":
                flag_ic =R.drawable.flag_bangladesh;
                break;

            case "886":
                flag_ic = R.drawable.flag_taiwan;
                break;

            case "939":
                flag_ic = R.drawable.flag_puerto_rico;
                break;

            case "960":
                flag_ic =R.drawable.flag_maldives;
                break;

            case "961":
                flag_ic =R.drawable.flag_lebanon;
                break;

            case "962":
                flag_ic =R.drawable.flag_jordan;
                break;

            case "963":
                flag_ic =R.drawable.flag_syria;
                break;

            case "964":
                flag_ic =R.drawable.flag_iraq;
                break;

            case "965":
                flag_ic =R.drawable.flag_kuwait;
                break;

            case "966":
                flag_ic =R.drawable.flag_saudi_arabia;
                break;

            case "967":
                flag_ic =R.drawable.flag_yemen;
                break;

            case "968":
                flag_ic =R.drawable.flag_oman;
                break;

            case "971":
                flag_ic =R.drawable.flag_uae;
                break;

            case "972":
                flag_ic =R.drawable.flag_israel;
                break;

            case "973":
                flag_ic =R.drawable.flag_bahrain;
                break;

            case "974":
                flag_ic =R.drawable.flag_qatar;
                break;

            case "975":
                flag_ic =R.drawable.flag_bhutan;
                break;

            case "976":
                flag_ic =R.drawable.flag_mongolia;
                break;

            case "977":
                flag_ic =R.drawable.flag_nepal;
                break;

            case "992":
                flag_ic =R.drawable.flag_tajikistan;
                break;

            case "993":
                flag_ic =R.drawable.flag_turkmenistan;
                break;

            case "994":
                flag_ic =R.drawable.flag_azerbaijan;
                break;

            case "995":
                flag_ic =R.drawable.flag_georgia;
                break;

            case "996":
                flag_ic =R.drawable.flag_kyrgyzstan;
                break;

            case "998":
                // This last digit-key body ends with a break. Without it, "998" would fall into
                // the first two-letter case below and return that case's flag instead.
                flag_ic =R.drawable.flag_uzbekistan;
                break;
            // The remaining labels are lowercase two-letter strings rather than digits. String
            // equality is case-sensitive, so "ag" matches while "AG" or "Ag" returns 0. Callers
            // passing letter codes must lowercase them first.
            case "ag":
                flag_ic = R.drawable.flag_antigua_and_barbuda;
                break;
            case "ai":
                flag_ic = R.drawable.flag_anguilla;
                break;
            case "aq":
                flag_ic = R.drawable.flag_antarctica;
                break;
            case "bs":
                flag_ic = R.drawable.flag_bahamas;
                break;
            case "bb":
                flag_ic = R.drawable.flag_barbados;
                break;
            case "bm":
                flag_ic = R.drawable.flag_bermuda;
                break;
            case "bl":
                flag_ic = R.drawable.flag_saint_barthelemy;
                break;
            case "ci":
                flag_ic = R.drawable.flag_cote_divoire;
                break;
            case "dm":
                flag_ic = R.drawable.flag_dominica;
                break;
            case "do":
                flag_ic = R.drawable.flag_dominican_republic;
                break;
            case "gd":
                flag_ic = R.drawable.flag_grenada;
                break;
            case "gf":
                flag_ic = R.drawable.flag_guyane;
                break;
            case "jm":
                flag_ic = R.drawable.flag_jamaica;
                break;
            case "kn":
                flag_ic = R.drawable.flag_saint_kitts_and_nevis;
                break;
            case "lc":
                flag_ic = R.drawable.flag_saint_lucia;
                break;
            case "im":
                flag_ic = R.drawable.flag_isleof_man;
                break;
            case "ms":
                flag_ic = R.drawable.flag_montserrat;
                break;
            case "ky":
                flag_ic = R.drawable.flag_cayman_islands;
                break;
            case "ss":
                flag_ic = R.drawable.flag_south_sudan;
                break;
            case "tc":
                flag_ic = R.drawable.flag_turks_and_caicos_islands;
                break;
            case "tl":
                flag_ic = R.drawable.flag_timor_leste;
                break;
            case "tt":
                flag_ic = R.drawable.flag_trinidad_and_tobago;
                break;
            case "va":
                flag_ic = R.drawable.flag_vatican_city;
                break;
            case "vg":
                flag_ic = R.drawable.flag_british_virgin_islands;
                break;
            case "vi":
                flag_ic = R.drawable.flag_us_virgin_islands;
                break;
            case "vc":
                flag_ic = R.drawable.flag_saint_vicent_and_the_grenadines;
                break;
            case "xk":
                flag_ic = R.drawable.flag_kosovo;
                break;
            // Last label in the switch, and it reuses a drawable that some digit keys also return.
            // After its break, control leaves the switch with flag_ic set. Any string not listed
            // anywhere arrives at the return still holding the initial 0.
            case "re":
                flag_ic = R.drawable.flag_martinique;
                break;

        }
        // Single exit point: the result is either the drawable chosen by the one matching label or
        // 0 when nothing matched.
        return flag_ic;
    }

    /**
     * Maps a string that is exactly one uppercase Latin letter, A to Z, to its letter icon. Any
     * other string gets the generic user icon, including lowercase letters, digits, punctuation,
     * the empty string and multi-character text. For example, "M" returns icon_m, while "m" and
     * "Maple" both return icon_user. A caller that wants an icon for a word's initial must take
     * that first character and uppercase it before calling.
     */
    public static int getAlphabetImage(String name){
        // Declared without a starting value. This compiles only because the default branch ensures
        // every path assigns it before the return. Removing the default would therefore cause a
        // compile error, not a silent 0.
        int alphabet_ic;

        // A null name throws NullPointerException here. Unlike the flag lookup, this switch has no
        // value that signals a miss, because the default branch catches every non-null string.
        switch (name) {
            // Matching is exact and case-sensitive: "A" hits this label, but "a", " A" and "AA"
            // all go to the default.
            case "A":
                // Each letter body assigns one drawable and breaks. Dropping a break would let the
                // next letter's icon overwrite this one, so "A" would come back as the icon listed
                // for "B".
                alphabet_ic=R.drawable.icon_a;
                break;
            case "B":
                alphabet_ic=R.drawable.icon_b;
                break;
            case "C":
                alphabet_ic=R.drawable.icon_c;
                break;
            case "D":
                alphabet_ic=R.drawable.icon_d;
                break;
            case "E":
                alphabet_ic=R.drawable.icon_e;
                break;
            case "F":
                alphabet_ic=R.drawable.icon_f;
                break;
            case "G":
                alphabet_ic=R.drawable.icon_g;
                break;
            case "H":
                alphabet_ic=R.drawable.icon_h;
                break;
            case "I":
                alphabet_ic=R.drawable.icon_i;
                break;
            case "J":
                alphabet_ic=R.drawable.icon_j;
                break;
            case "K":
                alphabet_ic=R.drawable.icon_k;
                break;
            case "L":
                alphabet_ic=R.drawable.icon_l;
                break;
            case "M":
                alphabet_ic=R.drawable.icon_m;
                break;
            case "N":
                alphabet_ic=R.drawable.icon_n;
                break;
            case "O":
                alphabet_ic=R.drawable.icon_o;
                break;
            case "P":
                alphabet_ic=R.drawable.icon_p;
                break;
            case "Q":
                alphabet_ic=R.drawable.icon_q;
                break;
            // This label is the one-character string "R" and has nothing to do with the R resource
            // class used on the right-hand side.
            case "R":
                alphabet_ic=R.drawable.icon_r;
                break;
            case "S":
                alphabet_ic=R.drawable.icon_s;
                break;
            case "T":
                alphabet_ic=R.drawable.icon_t;
                break;
            case "U":
                alphabet_ic=R.drawable.icon_u;
                break;
            case "V":
                alphabet_ic=R.drawable.icon_v;
                break;
            case "W":
                alphabet_ic=R.drawable.icon_w;
                break;
            case "X":
                alphabet_ic=R.drawable.icon_x;
                break;
            case "Y":
                alphabet_ic=R.drawable.icon_y;
                break;
            // Z is the last letter label. Characters outside plain A to Z, such as accented
            // capitals, never match any label and go to the default below.
            case "Z":
                alphabet_ic=R.drawable.icon_z;
                break;
            // Fallback for every string that is not exactly one of the 26 capitals listed. It is
            // the last branch, so it needs no break. Adding a new case after it would require
            // adding a break here, or the default would fall through into that case.
            default:
                alphabet_ic=R.drawable.icon_user;

        }

        // Never 0: every path assigns a real drawable ID, so callers can use this result directly
        // without the zero check the flag lookup needs.
        return alphabet_ic;
    }
}
