package com.taltabex.samples2;

public final class R {
    private R() {}
    
    /**
     * 颜色资源
     */
    public static final class color {
        private color() {}
        
        public static int unipay_abort_channel_bg_color = 2131099915;
        public static int unipay_abort_link_color = 2131099916;
        public static int unipay_abroad_container_bg = 2131099917;
        public static int unipay_abroad_dark_bg = 2131099918;
        public static int unipay_abroad_em1 = 2131099919;
        public static int unipay_abroad_em2 = 2131099920;
        public static int unipay_abroad_thin1 = 2131099921;
        public static int unipay_abroad_thin2 = 2131099922;
        public static int unipay_abroad_trans = 2131099923;
        public static int unipay_abroad_transparent = 2131099924;
        public static int unipay_btn_color = 2131099925;
        public static int unipay_btn_high1_color = 2131099926;
        public static int unipay_country_list_color = 2131099927;
    }
    
    /**
     * 长度资源
     */
    public static final class dimen {
        private dimen() {}
        
        public static int unipay_abroad_hori_simplegrid_space = 2131165471;
        public static int unipay_abroad_horizontal_padding = 2131165472;
        public static int unipay_abroad_item_space = 2131165473;
        public static int unipay_abroad_size1 = 2131165474;
        public static int unipay_activity_horizontal_margin = 2131165475;
        public static int unipay_activity_vertical_margin = 2131165476;
    }
    
    /**
     * drawable资源
     */
    public static final class drawable {
        private drawable() {}
        
        public static int unipay_abroad_drawable_btn = 2131231018;
        public static int unipay_abroad_drawable_embtn = 2131231019;
        public static int unipay_abroad_drawable_embtn1 = 2131231020;
        public static int unipay_abroad_drawable_embtn2 = 2131231021;
        public static int unipay_abroad_drawable_loading = 2131231022;
        public static int unipay_abroad_drawable_net_refresh_50dp = 2131231023;
        public static int unipay_abroad_drawable_thinbtn = 2131231024;
        public static int unipay_abroad_drawable_topbg = 2131231025;
        public static int unipay_abroad_embtn = 2131231026;
        public static int unipay_abroad_embtn_h = 2131231027;
        public static int unipay_abroad_iconback = 2131231028;
        public static int unipay_abroad_iconclose = 2131231029;
        public static int unipay_abroad_iconloading = 2131231030;
        public static int unipay_abroad_iconsuc = 2131231031;
        public static int unipay_abroad_iconwarn = 2131231032;
        public static int unipay_abroad_pic_embtnbg = 2131231033;
        public static int unipay_abroad_pic_embtnbg_high = 2131231034;
        public static int unipay_abroad_pic_thinbtnbg = 2131231035;
        public static int unipay_abroad_pic_thinbtnbg_high = 2131231036;
        public static int unipay_abroad_tipsbg = 2131231037;
        public static int unipay_abroad_toastbg = 2131231038;
    }
    
    /**
     * id资源
     */
    public static final class id {
        private id() {}
        public static int unipay_id_h5_webview_container = 2131296741;
        
        public static int progressBar = 2131296569;
        public static int unipay_dialog_clear = 2131296715;
        public static int unipay_dialog_content = 2131296716;
        public static int unipay_dialog_message_content = 2131296717;
        public static int unipay_dialog_sure = 2131296718;
        public static int unipay_head_release = 2131296719;
        public static int unipay_head_release_image = 2131296720;
        public static int unipay_head_release_title = 2131296721;
        public static int unipay_head_test = 2131296722;
        public static int unipay_head_test_subTitle = 2131296723;
        public static int unipay_head_test_title = 2131296724;
        public static int unipay_id_DialogCancel = 2131296725;
        public static int unipay_id_DialogEnsure = 2131296726;
        public static int unipay_id_DialogLayout = 2131296727;
        public static int unipay_id_DialogMessage = 2131296728;
        public static int unipay_id_DialogNeutral = 2131296729;
        public static int unipay_id_DialogTittle = 2131296730;
        public static int unipay_id_LoadingTxt = 2131296731;
        public static int unipay_id_apToastImg = 2131296732;
        public static int unipay_id_apToastText = 2131296733;
        public static int unipay_id_changeq = 2131296734;
        public static int unipay_id_close = 2131296735;
        public static int unipay_id_h5_close = 2131296736;
        public static int unipay_id_h5_err_content = 2131296737;
        public static int unipay_id_h5_err_refresh = 2131296738;
        public static int unipay_id_h5_refresh_layout = 2131296739;
        public static int unipay_id_h5_title = 2131296740;
        
        public static int unipay_id_name = 2131296742;
        public static int unipay_id_succnum = 2131296743;
        public static int unipay_progress = 2131296744;
        public static int unipay_webview_container = 2131296745;
    }
    
    /**
     * layout资源
     */
    public static final class layout {
        public static int unipay_abroad_layout_h5 = 2131492975;
        private layout() {}
        
        public static int unipay_abroad_layout_custom_dialog = 2131492974;
        public static int unipay_abroad_layout_mdialog = 2131492976;
        public static int unipay_abroad_layout_web = 2131492977;
        public static int unipay_abroad_loadding = 2131492978;
        public static int unipay_abroad_tips_fail = 2131492979;
        public static int unipay_abroad_tips_suc = 2131492980;
        public static int unipay_abroad_toast_custom = 2131492981;
    }
    
    /**
     * 字符资源
     */
    public static final class string {
        private string() {}
        
        public static int Ike = 2131755009;
        public static int ankee = 2131755042;
        public static int ce = 2131755052;
        public static int elta = 2131755108;
        public static int harlie = 2131755147;
        public static int ierra = 2131755149;
        public static int ike = 2131755151;
        public static int ima = 2131755152;
        public static int lpha = 2131755176;
        public static int niform = 2131755187;
        public static int olf = 2131755190;
        public static int ot = 2131755206;
        public static int ravo = 2131755220;
        public static int scar = 2131755232;
        
        public static int unipay_abroad_iconsuc = 2131755311;
        public static int unipay_abroad_iconwarn = 2131755312;
        public static int unipay_abroad_warnpic = 2131755313;
        public static int unipay_buy = 2131755314;
        public static int unipay_cancel = 2131755315;
        public static int unipay_clear = 2131755316;
        public static int unipay_clear_hind = 2131755317;
        public static int unipay_country_AC = 2131755318;
        public static int unipay_country_AD = 2131755319;
        public static int unipay_country_AE = 2131755320;
        public static int unipay_country_AF = 2131755321;
        public static int unipay_country_AG = 2131755322;
        public static int unipay_country_AI = 2131755323;
        public static int unipay_country_AL = 2131755324;
        public static int unipay_country_AM = 2131755325;
        public static int unipay_country_AN = 2131755326;
        public static int unipay_country_AO = 2131755327;
        public static int unipay_country_AR = 2131755328;
        public static int unipay_country_AT = 2131755329;
        public static int unipay_country_AU = 2131755330;
        public static int unipay_country_AZ = 2131755331;
        public static int unipay_country_BA = 2131755332;
        public static int unipay_country_BB = 2131755333;
        public static int unipay_country_BD = 2131755334;
        public static int unipay_country_BE = 2131755335;
        public static int unipay_country_BF = 2131755336;
        public static int unipay_country_BG = 2131755337;
        public static int unipay_country_BH = 2131755338;
        public static int unipay_country_BI = 2131755339;
        public static int unipay_country_BJ = 2131755340;
        public static int unipay_country_BM = 2131755341;
        public static int unipay_country_BN = 2131755342;
        public static int unipay_country_BO = 2131755343;
        public static int unipay_country_BR = 2131755344;
        public static int unipay_country_BS = 2131755345;
        public static int unipay_country_BT = 2131755346;
        public static int unipay_country_BW = 2131755347;
        public static int unipay_country_BY = 2131755348;
        public static int unipay_country_BZ = 2131755349;
        public static int unipay_country_CA = 2131755350;
        public static int unipay_country_CF = 2131755351;
        public static int unipay_country_CG = 2131755352;
        public static int unipay_country_CH = 2131755353;
        public static int unipay_country_CI = 2131755354;
        public static int unipay_country_CK = 2131755355;
        public static int unipay_country_CL = 2131755356;
        public static int unipay_country_CM = 2131755357;
        public static int unipay_country_CN = 2131755358;
        public static int unipay_country_CO = 2131755359;
        public static int unipay_country_CR = 2131755360;
        public static int unipay_country_CU = 2131755361;
        public static int unipay_country_CV = 2131755362;
        public static int unipay_country_CY = 2131755363;
        public static int unipay_country_CZ = 2131755364;
        public static int unipay_country_DE = 2131755365;
        public static int unipay_country_DJ = 2131755366;
        public static int unipay_country_DK = 2131755367;
        public static int unipay_country_DM = 2131755368;
        public static int unipay_country_DO = 2131755369;
        public static int unipay_country_DZ = 2131755370;
        public static int unipay_country_EC = 2131755371;
        public static int unipay_country_EE = 2131755372;
        public static int unipay_country_EG = 2131755373;
        public static int unipay_country_ER = 2131755374;
        public static int unipay_country_ES = 2131755375;
        public static int unipay_country_ET = 2131755376;
        public static int unipay_country_FI = 2131755377;
        public static int unipay_country_FJ = 2131755378;
        public static int unipay_country_FM = 2131755379;
        public static int unipay_country_FR = 2131755380;
        public static int unipay_country_GA = 2131755381;
        public static int unipay_country_GB = 2131755382;
        public static int unipay_country_GD = 2131755383;
        public static int unipay_country_GE = 2131755384;
        public static int unipay_country_GF = 2131755385;
        public static int unipay_country_GH = 2131755386;
        public static int unipay_country_GI = 2131755387;
        public static int unipay_country_GM = 2131755388;
        public static int unipay_country_GN = 2131755389;
        public static int unipay_country_GQ = 2131755390;
        public static int unipay_country_GR = 2131755391;
        public static int unipay_country_GT = 2131755392;
        public static int unipay_country_GU = 2131755393;
        public static int unipay_country_GW = 2131755394;
        public static int unipay_country_GY = 2131755395;
        public static int unipay_country_HK = 2131755396;
        public static int unipay_country_HN = 2131755397;
        public static int unipay_country_HR = 2131755398;
        public static int unipay_country_HT = 2131755399;
        public static int unipay_country_HU = 2131755400;
        public static int unipay_country_ID = 2131755401;
        public static int unipay_country_IE = 2131755402;
        public static int unipay_country_IL = 2131755403;
        public static int unipay_country_IN = 2131755404;
        public static int unipay_country_IQ = 2131755405;
        public static int unipay_country_IR = 2131755406;
        public static int unipay_country_IS = 2131755407;
        public static int unipay_country_IT = 2131755408;
        public static int unipay_country_JM = 2131755409;
        public static int unipay_country_JO = 2131755410;
        public static int unipay_country_JP = 2131755411;
        public static int unipay_country_KE = 2131755412;
        public static int unipay_country_KG = 2131755413;
        public static int unipay_country_KH = 2131755414;
        public static int unipay_country_KI = 2131755415;
        public static int unipay_country_KM = 2131755416;
        public static int unipay_country_KP = 2131755417;
        public static int unipay_country_KR = 2131755418;
        public static int unipay_country_KT = 2131755419;
        public static int unipay_country_KW = 2131755420;
        public static int unipay_country_KY = 2131755421;
        public static int unipay_country_KZ = 2131755422;
        public static int unipay_country_LA = 2131755423;
        public static int unipay_country_LB = 2131755424;
        public static int unipay_country_LC = 2131755425;
        public static int unipay_country_LI = 2131755426;
        public static int unipay_country_LK = 2131755427;
        public static int unipay_country_LR = 2131755428;
        public static int unipay_country_LS = 2131755429;
        public static int unipay_country_LT = 2131755430;
        public static int unipay_country_LU = 2131755431;
        public static int unipay_country_LV = 2131755432;
        public static int unipay_country_LY = 2131755433;
        public static int unipay_country_MA = 2131755434;
        public static int unipay_country_MC = 2131755435;
        public static int unipay_country_MD = 2131755436;
        public static int unipay_country_MG = 2131755437;
        public static int unipay_country_MH = 2131755438;
        public static int unipay_country_MK = 2131755439;
        public static int unipay_country_ML = 2131755440;
        public static int unipay_country_MM = 2131755441;
        public static int unipay_country_MN = 2131755442;
        public static int unipay_country_MO = 2131755443;
        public static int unipay_country_MP = 2131755444;
        public static int unipay_country_MQ = 2131755445;
        public static int unipay_country_MR = 2131755446;
        public static int unipay_country_MS = 2131755447;
        public static int unipay_country_MT = 2131755448;
        public static int unipay_country_MU = 2131755449;
        public static int unipay_country_MV = 2131755450;
        public static int unipay_country_MW = 2131755451;
        public static int unipay_country_MX = 2131755452;
        public static int unipay_country_MY = 2131755453;
        public static int unipay_country_MZ = 2131755454;
        public static int unipay_country_NA = 2131755455;
        public static int unipay_country_NE = 2131755456;
        public static int unipay_country_NG = 2131755457;
        public static int unipay_country_NI = 2131755458;
        public static int unipay_country_NL = 2131755459;
        public static int unipay_country_NO = 2131755460;
        public static int unipay_country_NP = 2131755461;
        public static int unipay_country_NR = 2131755462;
        public static int unipay_country_NZ = 2131755463;
        public static int unipay_country_OM = 2131755464;
        public static int unipay_country_PA = 2131755465;
        public static int unipay_country_PE = 2131755466;
        public static int unipay_country_PF = 2131755467;
        public static int unipay_country_PG = 2131755468;
        public static int unipay_country_PH = 2131755469;
        public static int unipay_country_PK = 2131755470;
        public static int unipay_country_PL = 2131755471;
        public static int unipay_country_PR = 2131755472;
        public static int unipay_country_PS = 2131755473;
        public static int unipay_country_PT = 2131755474;
        public static int unipay_country_PW = 2131755475;
        public static int unipay_country_PY = 2131755476;
        public static int unipay_country_QA = 2131755477;
        public static int unipay_country_RE = 2131755478;
        public static int unipay_country_RO = 2131755479;
        public static int unipay_country_RU = 2131755480;
        public static int unipay_country_RW = 2131755481;
        public static int unipay_country_SA = 2131755482;
        public static int unipay_country_SB = 2131755483;
        public static int unipay_country_SC = 2131755484;
        public static int unipay_country_SD = 2131755485;
        public static int unipay_country_SE = 2131755486;
        public static int unipay_country_SG = 2131755487;
        public static int unipay_country_SI = 2131755488;
        public static int unipay_country_SK = 2131755489;
        public static int unipay_country_SL = 2131755490;
        public static int unipay_country_SM = 2131755491;
        public static int unipay_country_SN = 2131755492;
        public static int unipay_country_SO = 2131755493;
        public static int unipay_country_SR = 2131755494;
        public static int unipay_country_ST = 2131755495;
        public static int unipay_country_SV = 2131755496;
        public static int unipay_country_SY = 2131755497;
        public static int unipay_country_SZ = 2131755498;
        public static int unipay_country_TD = 2131755499;
        public static int unipay_country_TG = 2131755500;
        public static int unipay_country_TH = 2131755501;
        public static int unipay_country_TJ = 2131755502;
        public static int unipay_country_TM = 2131755503;
        public static int unipay_country_TN = 2131755504;
        public static int unipay_country_TO = 2131755505;
        public static int unipay_country_TR = 2131755506;
        public static int unipay_country_TT = 2131755507;
        public static int unipay_country_TV = 2131755508;
        public static int unipay_country_TW = 2131755509;
        public static int unipay_country_TZ = 2131755510;
        public static int unipay_country_UA = 2131755511;
        public static int unipay_country_UG = 2131755512;
        public static int unipay_country_US = 2131755513;
        public static int unipay_country_UY = 2131755514;
        public static int unipay_country_UZ = 2131755515;
        public static int unipay_country_VA = 2131755516;
        public static int unipay_country_VC = 2131755517;
        public static int unipay_country_VE = 2131755518;
        public static int unipay_country_VN = 2131755519;
        public static int unipay_country_VU = 2131755520;
        public static int unipay_country_WS = 2131755521;
        public static int unipay_country_YE = 2131755522;
        public static int unipay_country_YU = 2131755523;
        public static int unipay_country_ZA = 2131755524;
        public static int unipay_country_ZM = 2131755525;
        public static int unipay_country_ZR = 2131755526;
        public static int unipay_country_ZW = 2131755527;
        public static int unipay_dlg_tip = 2131755528;
        public static int unipay_error = 2131755529;
        public static int unipay_error_network_not_connected = 2131755530;
        public static int unipay_error_not_installed = 2131755531;
        public static int unipay_error_sub_owned_diffuser = 2131755532;
        public static int unipay_error_sub_owned_sameuser = 2131755533;
        public static int unipay_error_sub_upgrade_purchase_null = 2131755534;
        public static int unipay_gw_pay_error_account = 2131755535;
        public static int unipay_gw_pay_error_device = 2131755536;
        public static int unipay_gw_pay_error_item_owned = 2131755537;
        public static int unipay_gw_pay_error_null_data = 2131755538;
        public static int unipay_hints = 2131755539;
        public static int unipay_jlz_query_productinfo_error = 2131755540;
        public static int unipay_key_time_error = 2131755541;
        public static int unipay_network_error_1 = 2131755542;
        public static int unipay_network_error_2 = 2131755543;
        public static int unipay_network_error_3 = 2131755544;
        public static int unipay_network_error_4 = 2131755545;
        public static int unipay_network_error_5 = 2131755546;
        public static int unipay_no_charge_hints = 2131755547;
        public static int unipay_no_sim = 2131755548;
        public static int unipay_order_release_tip = 2131755549;
        public static int unipay_order_sanbox_tip = 2131755550;
        public static int unipay_pay_busy = 2131755551;
        public static int unipay_pay_buy = 2131755552;
        public static int unipay_pay_error_tip = 2131755553;
        public static int unipay_pay_fortumo_tip = 2131755554;
        public static int unipay_pay_no_goods = 2131755555;
        public static int unipay_pay_send_explain = 2131755556;
        public static int unipay_pay_send_once = 2131755557;
        public static int unipay_pay_unkwon = 2131755558;
        public static int unipay_payment_successful = 2131755559;
        public static int unipay_sure = 2131755560;
        public static int unipay_tip_setting = 2131755561;
        public static int unipay_try_again = 2131755562;
        public static int unipay_waiting = 2131755563;
    }
    
    /**
     * 风格资源
     */
    public static final class style {
        private style() {}
        
        public static int AppBaseTheme = 2131820550;
        public static int unipay_CustomProgressDialog = 2131821084;
        public static int unipay_abroad_btn = 2131821085;
        public static int unipay_abroad_btn_cancel_style = 2131821086;
        public static int unipay_abroad_btn_ok_style = 2131821087;
        public static int unipay_abroad_btn_wrap = 2131821088;
        public static int unipay_abroad_embtn = 2131821089;
        public static int unipay_abroad_fill = 2131821090;
        public static int unipay_abroad_fill_bg = 2131821091;
        public static int unipay_abroad_h1 = 2131821092;
        public static int unipay_abroad_head = 2131821093;
        public static int unipay_abroad_linear = 2131821094;
        public static int unipay_abroad_linear_ver = 2131821095;
        public static int unipay_abroad_result_txt = 2131821096;
        public static int unipay_abroad_result_txt_sub = 2131821097;
        public static int unipay_abroad_result_txt_sub_em = 2131821098;
        public static int unipay_abroad_text = 2131821099;
        public static int unipay_abroad_text_em = 2131821100;
        public static int unipay_abroad_text_em2 = 2131821101;
        public static int unipay_abroad_text_middle = 2131821102;
        public static int unipay_abroad_topiccn = 2131821103;
        public static int unipay_abroad_wrap = 2131821104;
        public static int unipay_abroad_wrap_iconfail = 2131821105;
        public static int unipay_abroad_wrap_iconsuc = 2131821106;
        public static int unipay_btn = 2131821107;
        public static int unipay_btn_thinbtn = 2131821108;
        public static int unipay_customDialog = 2131821109;
        public static int unipay_dialog = 2131821110;
        public static int unipay_dialog_land = 2131821111;
        public static int unipay_dialog_linearLayout = 2131821112;
        public static int unipay_iconwarn = 2131821113;
        public static int unipay_tiptitle = 2131821114;
        public static int unipay_tiptitle_sub = 2131821115;
        public static int unipay_toast = 2131821116;
        
    }
}
