package in.syderia.cliniq;

public final class R {
    private R() {
    }
    public static final class anim {
        public static int slide_in_left = 2130771990;
        public static int slide_in_right = 2130771991;
        public static int slide_out_left = 2130771994;
        public static int slide_out_right = 2130771995;
        private anim() {
        }
    }
    public static final class array {
        public static int Segment = 2130903040;
        public static int com_google_android_gms_fonts_certs = 2130903041;
        public static int com_google_android_gms_fonts_certs_dev = 2130903042;
        public static int com_google_android_gms_fonts_certs_prod = 2130903043;
        public static int preloaded_fonts = 2130903044;
        private array() {
        }
    }
    public static final class color {
        public static int black_overlay = 2131099679;
        public static int colorAccent = 2131099692;
        public static int colorButtonGray = 2131099693;
        public static int colorPrimary = 2131099694;
        public static int colorPrimaryDark = 2131099695;
        public static int ic_launcher_background = 2131099733;
        public static int navigationBarColor = 2131100088;
        public static int textColorPrimary = 2131100115;
        public static int windowBackground = 2131100118;
        private color() {
        }
    }
    public static final class dimen {
        public static int activity_horizontal_margin = 2131165259;
        public static int activity_vertical_margin = 2131165260;
        public static int custom_tab_layout_height = 2131165272;
        public static int fab_margin = 2131165320;
        public static int tab_label = 2131165530;
        public static int tab_max_width = 2131165531;
        public static int tab_padding_bottom = 2131165532;
        private dimen() {
        }
    }
    public static final class drawable {
        public static int button_bg = 2131230813;
        public static int filter_contaner_bg = 2131230839;
        public static int ic_add_circle_outline_black_24dp = 2131230843;
        public static int ic_arrow_back_white = 2131230844;
        public static int ic_autorenew_black_24dp = 2131230845;
        public static int ic_cancel_black_24dp = 2131230846;
        public static int ic_chevron_left_white_24dp = 2131230847;
        public static int ic_chevron_right_white_24dp = 2131230848;
        public static int ic_cloud_done_black_24dp = 2131230849;
        public static int ic_cold = 2131230850;
        public static int ic_delete = 2131230851;
        public static int ic_delete_forever_black_24dp = 2131230852;
        public static int ic_done = 2131230853;
        public static int ic_edit = 2131230854;
        public static int ic_email_black_24dp = 2131230855;
        public static int ic_help_black_24dp = 2131230856;
        public static int ic_history = 2131230857;
        public static int ic_hot = 2131230858;
        public static int ic_info_black_24dp = 2131230859;
        public static int ic_launcher_background = 2131230860;
        public static int ic_launcher_foreground = 2131230861;
        public static int ic_lock_black_24dp = 2131230862;
        public static int ic_no_cloud = 2131230866;
        public static int ic_search_black_24dp = 2131230867;
        public static int ic_share = 2131230868;
        public static int spinner_background = 2131230909;
        public static int white_gradient_bg = 2131230912;
        private drawable() {
        }
    }
    public static final class font {
        public static int unifrakturmaguntia = 2131296256;
        private font() {
        }
    }
    public static final class id {
        public static int appBarLayout = 2131361824;
        public static int appBarLayout2 = 2131361825;
        public static int btnAccept = 2131361832;
        public static int btnAdd = 2131361833;
        public static int btnCancel = 2131361834;
        public static int btnDecline = 2131361835;
        public static int btnDelete = 2131361836;
        public static int btnEdit = 2131361837;
        public static int btnGoogleLogin = 2131361838;
        public static int btnMedicineInfo = 2131361839;
        public static int btnNext = 2131361840;
        public static int btnPrescribeMethodMateria = 2131361841;
        public static int btnPrescribeMethodSource = 2131361842;
        public static int btnRemove = 2131361843;
        public static int btnResetFilter = 2131361844;
        public static int btnSave = 2131361845;
        public static int btnSearch = 2131361846;
        public static int btnSearchAgain = 2131361847;
        public static int btnSubmit = 2131361848;
        public static int cardView = 2131361851;
        public static int chkbxMedicine = 2131361857;
        public static int etxtDescription = 2131361893;
        public static int etxtPatientName = 2131361894;
        public static int etxtSymptom = 2131361895;
        public static int filterContainer = 2131361906;
        public static int floatLabeledEditText = 2131361908;
        public static int floatLabeledEditText2 = 2131361909;
        public static int imageView = 2131361924;
        public static int imageView2 = 2131361925;
        public static int imgBlurBg = 2131361926;
        public static int imgThermalChilly = 2131361927;
        public static int imgThermalHot = 2131361928;
        public static int layoutMain = 2131361935;
        public static int linearLayout = 2131361940;
        public static int linearLayout2 = 2131361941;
        public static int linearLayout3 = 2131361942;
        public static int linearLayout4 = 2131361943;
        public static int linearLayout5 = 2131361944;
        public static int linearLayout6 = 2131361945;
        public static int lstvPrescribe = 2131361948;
        public static int lstvPrescription = 2131361949;
        public static int lstvSearchResult = 2131361950;
        public static int lstvSymptom = 2131361951;
        public static int lytGroupContainer = 2131361952;
        public static int lytLoading = 2131361953;
        public static int lytMainContainer = 2131361954;
        public static int lytParent = 2131361955;
        public static int lytRootFrame = 2131361956;
        public static int lytSearchRootFrame = 2131361957;
        public static int lytSymptomHead = 2131361958;
        public static int lyt_Data = 2131361959;
        public static int lyt_NoData = 2131361960;
        public static int mnlogout = 2131362048;
        public static int progressBar2 = 2131362067;
        public static int rcyclResult = 2131362071;
        public static int rtngSymptomRating = 2131362075;
        public static int scrollView2 = 2131362084;
        public static int spnrKingdom = 2131362109;
        public static int spnrMiasm = 2131362110;
        public static int spnrSourceFilter = 2131362111;
        public static int spnrThermal = 2131362112;
        public static int suggestionContainer = 2131362124;
        public static int suggestionLayout = 2131362125;
        public static int tabs = 2131362127;
        public static int textView = 2131362136;
        public static int textView10 = 2131362137;
        public static int textView11 = 2131362138;
        public static int textView12 = 2131362139;
        public static int textView13 = 2131362140;
        public static int textView14 = 2131362141;
        public static int textView15 = 2131362142;
        public static int textView16 = 2131362143;
        public static int textView2 = 2131362144;
        public static int textView3 = 2131362145;
        public static int textView4 = 2131362146;
        public static int textView5 = 2131362147;
        public static int textView6 = 2131362148;
        public static int textView7 = 2131362149;
        public static int textView9 = 2131362150;
        public static int toolbar = 2131362159;
        public static int txteSearchQuery = 2131362169;
        public static int txtvBookName = 2131362170;
        public static int txtvCountDown = 2131362171;
        public static int txtvCreateDate = 2131362172;
        public static int txtvCreatedDate = 2131362173;
        public static int txtvDescription = 2131362174;
        public static int txtvDetail = 2131362175;
        public static int txtvDiagnosisName = 2131362176;
        public static int txtvEmail = 2131362177;
        public static int txtvInitialLabel = 2131362178;
        public static int txtvKingdom = 2131362179;
        public static int txtvLocationName = 2131362180;
        public static int txtvMedicine = 2131362181;
        public static int txtvMedicineCount = 2131362182;
        public static int txtvMedicineName = 2131362183;
        public static int txtvMiasmAntiPsoric = 2131362184;
        public static int txtvMiasmAntiSycotic = 2131362185;
        public static int txtvMiasmAntiSyphilitic = 2131362186;
        public static int txtvMiasmGradeAntiPsoric = 2131362187;
        public static int txtvMiasmGradeAntiSycotic = 2131362188;
        public static int txtvMiasmGradeAntiSyphilitic = 2131362189;
        public static int txtvNoMedicineFound = 2131362190;
        public static int txtvNoResult = 2131362191;
        public static int txtvNoSymptom = 2131362192;
        public static int txtvNotFound = 2131362193;
        public static int txtvPatientName = 2131362194;
        public static int txtvPrescriptionSourceLabel = 2131362195;
        public static int txtvSearchQuery = 2131362196;
        public static int txtvSourceLabel = 2131362197;
        public static int txtvSuggestionLbl = 2131362198;
        public static int txtvSymptom = 2131362199;
        public static int txtvSymptomCount = 2131362200;
        public static int txtvThermalGrade = 2131362201;
        public static int txtvTotalMedicineFound = 2131362202;
        public static int txtvTotalityLabel = 2131362203;
        public static int viewpager = 2131362209;
        public static int wbvFaq = 2131362211;
        private id() {
        }
    }
    public static final class layout {
        public static int activity_disclaimer = 2131558428;
        public static int activity_faq = 2131558429;
        public static int activity_home = 2131558430;
        public static int activity_login = 2131558431;
        public static int activity_prescribe = 2131558432;
        public static int activity_prescribe_grid_result = 2131558433;
        public static int activity_prescribe_medicine_symptom_detail = 2131558434;
        public static int activity_prescribe_method_selection = 2131558435;
        public static int activity_prescribe_result = 2131558436;
        public static int activity_prescribe_result_symptom = 2131558437;
        public static int activity_prescribe_root = 2131558438;
        public static int activity_prescribe_save = 2131558439;
        public static int activity_saved_prescription = 2131558440;
        public static int activity_search = 2131558441;
        public static int activity_search_help = 2131558442;
        public static int activity_search_root = 2131558443;
        public static int activity_splash = 2131558444;
        public static int activity_view_prescription_detail = 2131558445;
        public static int inc_medicine_info = 2131558464;
        public static int medicine_count_result_item = 2131558512;
        public static int prescribe_grid_result_item_view = 2131558531;
        public static int prescribe_result_child_item_view = 2131558532;
        public static int prescribe_result_item_view = 2131558533;
        public static int prescription_item_view = 2131558534;
        public static int search_filter_dialog = 2131558535;
        public static int search_result_item_view = 2131558536;
        public static int search_suggestion_item = 2131558537;
        public static int suggestion_spinner_item = 2131558541;
        private layout() {
        }
    }
    public static final class menu {
        public static int menu = 2131623936;
        private menu() {
        }
    }
    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_foreground = 2131689473;
        public static int ic_launcher_round = 2131689474;
        private mipmap() {
        }
    }
    public static final class string {
        public static int app_name = 2131755047;
        public static int title_activity_disclaimer = 2131755144;
        public static int title_activity_prescribe_result_symptom = 2131755145;
        private string() {
        }
    }
    public static final class style {
        public static int AppTheme = 2131820550;
        public static int AppTheme_AppBarOverlay = 2131820551;
        public static int AppTheme_NoActionBar = 2131820552;
        public static int AppTheme_PopupOverlay = 2131820553;
        public static int MyMaterialTheme = 2131820799;
        public static int MyMaterialTheme_Base = 2131820800;
        public static int RemoveAppSplashTheme = 2131820815;
        public static int TabLayoutTextStyle = 2131820833;
        private style() {
        }
    }
}
