package com.elnerex.app;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int am=0x7f020000;
        public static final int bj_b=0x7f020001;
        public static final int bj_o=0x7f020002;
        public static final int bj_w=0x7f020003;
        public static final int bj_xm_b=0x7f020004;
        public static final int bj_xm_w=0x7f020005;
        public static final int btn_ok=0x7f020006;
        public static final int btn_qh=0x7f020007;
        public static final int date=0x7f020008;
        public static final int dg_cxhj=0x7f020009;
        public static final int dg_hjwd=0x7f02000a;
        public static final int dg_qrjz=0x7f02000b;
        public static final int dg_xcjz=0x7f02000c;
        public static final int ic_launcher=0x7f02000d;
        public static final int ic_launcher11=0x7f02000e;
        public static final int imgno=0x7f02000f;
        public static final int imgyes=0x7f020010;
        public static final int index=0x7f020011;
        public static final int index22=0x7f020012;
        public static final int login_btn=0x7f020013;
        public static final int login_btn1=0x7f020014;
        public static final int login_btn222=0x7f020015;
        public static final int login_name=0x7f020016;
        public static final int login_name_bak=0x7f020017;
        public static final int login_pwd=0x7f020018;
        public static final int login_pwd_bak=0x7f020019;
        public static final int main_b_bak=0x7f02001a;
        public static final int main_bg=0x7f02001b;
        public static final int main_bottom=0x7f02001c;
        public static final int main_btn_gl=0x7f02001d;
        public static final int main_btn_qh=0x7f02001e;
        public static final int main_btn_xs=0x7f02001f;
        public static final int main_btn_yy=0x7f020020;
        public static final int main_top=0x7f020021;
        public static final int main_top1=0x7f020022;
        public static final int next=0x7f020023;
        public static final int next_xh=0x7f020024;
        public static final int pm=0x7f020025;
        public static final int progress_boder=0x7f020026;
        public static final int progress_boder_radius=0x7f020027;
        public static final int progress_button_boder_radius=0x7f020028;
        public static final int progress_waiting=0x7f020029;
        public static final int qh=0x7f02002a;
        public static final int right=0x7f02002b;
        public static final int title_bg=0x7f02002c;
        public static final int title_hs=0x7f02002d;
        public static final int title_left=0x7f02002e;
        public static final int user=0x7f02002f;
        public static final int waiting=0x7f020030;
        public static final int xmlist_close=0x7f020031;
        public static final int yy=0x7f020032;
        public static final int yy_bx=0x7f020033;
        public static final int yy_lx=0x7f020034;
        public static final int yy_ox=0x7f020035;
        public static final int yy_wx=0x7f020036;
    }
    public static final class id {
        public static final int login_btn=0x7f060004;
        public static final int login_name=0x7f060002;
        public static final int login_pwd=0x7f060003;
        public static final int processText=0x7f060007;
        public static final int progressBar=0x7f060005;
        public static final int progress_icon=0x7f060006;
        public static final int progressbar=0x7f060001;
        public static final int start_img=0x7f060008;
        public static final int webview=0x7f060000;
    }
    public static final class layout {
        public static final int display=0x7f030000;
        public static final int login=0x7f030001;
        public static final int progress=0x7f030002;
        public static final int progress_dialog=0x7f030003;
        public static final int start=0x7f030004;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int hello_world=0x7f040002;
        public static final int title_activity_main=0x7f040001;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f050000;
        public static final int AppTheme=0x7f050001;
    }
}
