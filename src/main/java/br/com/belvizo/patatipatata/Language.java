package br.com.belvizo.patatipatata;

import java.util.Locale;

/**
 *
 * Class responsavel por checar se o usuario vai usar a app em espanhol ou portugues
 *
 */
public class Language {

    public static String language = "es";

    public static boolean ptSelected;

    public static void toggleLanguage() {
        if (ptSelected) {
            language = "es";
        } else {
            language = "pt";
        }
        // Switches between "pt" and "es". ptSelected and language always change together.
        ptSelected = !ptSelected;
    }

    public static void initLanguage() {
        // The device locale is read but not used. The app always starts in Portuguese.
        Locale.getDefault().getDisplayLanguage();

        language = "pt";
        ptSelected = true;
    }
}
