/*
 * Holds resource file names, one acoustic model and one search grammar per prefix, plus data paths
 * built from the service's package name when the class is first loaded.
 */
package com.samsung.vsf.core.framework;

public class SpotterConstants {
    public static final String acousticModelPathname = "samsung_wakeup_am_quiet_en_us_v2.raw";
    public static final String searchGrammarPathname = "samsung_wakeup_grammar_quiet_en_us_v2.raw";
    public static final String deAcousticModelPathname = "nn_de_mfcc_16k_15_big_250_v3_0.raw";
    public static final String deSearchGrammarPathname = "de_galaxy_tuned_endsil_cg.raw";

    public static final String usAcousticModelPathname = "nn_en_us_mfcc_16k_15_big_250_v4_5.raw";
    public static final String usSearchGrammarPathname = "en_us_hg_tuned3_endsil_cg.raw";

    public static final String esAcousticModelPathname = "nn_es_mfcc_16k_15_big_250_v1_1.raw";
    public static final String esSearchGrammarPathname = "es_galaxy_endsil_cg.raw";

    public static final String frAcousticModelPathname = "nn_fr_mfcc_16k_15_big_250_v2_2.raw";
    public static final String frSearchGrammarPathname = "fr_galaxy_tuned8_endsil_cg.raw";

    public static final String ukAcousticModelPathname = "nn_en_uk_mfcc_16k_15_big_250_v2_0.raw";
    public static final String ukSearchGrammarPathname = "en_gb_hg_tuned1_endsil_cg.raw";

    public static final String itAcousticModelPathname = "nn_it_mfcc_16k_15_big_250_v3_2.raw";
    public static final String itSearchGrammarPathname = "it_galaxy_tuned_endsil_cg.raw";

    public static final String koAcousticModelPathname = "nn_ko_mfcc_16k_15_big_250_v2_1.raw";
    public static final String koSearchGrammarPathname = "ko_hi_galaxy_endsil_cg.raw";

    /**
     * Evaluated when the class is first loaded, so VoiceFrameworkService.getSerivceContext must
     * already return a context; a null there makes class initialization fail, and the class cannot
     * be used afterwards.
     */
    public static final String PACKAGE_PATH = VoiceFrameworkService.getSerivceContext().getPackageName();
    /**
     * Built once at class load from PACKAGE_PATH, so this path and ROOT share the same directory
     * prefix and do not change while the process runs.
     */
    public static final String sVoiceLanguageFilePath = "/data/data/" + PACKAGE_PATH + "/files/language.bin";
    public static final String ROOT = "/data/data/" + PACKAGE_PATH + "/";
    /**
     * A fixed absolute path, the only one here that does not depend on the package name.
     */
    public static final String m_UBMpath_default = "/system/wakeupdata/samsung/models_16k_NoE.bin";
}
