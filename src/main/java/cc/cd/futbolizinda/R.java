package cc.cd.futbolizinda;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int ic_launcher_background=0x7f030016;

    public static int ic_launcher_logo_bg=0x7f030017;

    public static int window_background=0x7f03001f;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_fg=0x7f05006d;

    public static int ic_launcher_foreground=0x7f05006e;

    public static int ic_stat_fz=0x7f05006f;

    public static int ic_widget_refresh=0x7f050070;

    public static int logo=0x7f050071;

    public static int widget_bg=0x7f05007f;

    public static int widget_live_bg=0x7f050080;

    public static int widget_row_bg=0x7f050081;
  }

  public static final class id {
    private id() {}

    public static int row1=0x7f08008e;

    public static int row1_ac=0x7f08008f;

    public static int row1_an=0x7f080090;

    public static int row1_hc=0x7f080091;

    public static int row1_hn=0x7f080092;

    public static int row1_lb=0x7f080093;

    public static int row1_sc=0x7f080094;

    public static int row2=0x7f080095;

    public static int row2_ac=0x7f080096;

    public static int row2_an=0x7f080097;

    public static int row2_hc=0x7f080098;

    public static int row2_hn=0x7f080099;

    public static int row2_lb=0x7f08009a;

    public static int row2_sc=0x7f08009b;

    public static int row3=0x7f08009c;

    public static int row3_ac=0x7f08009d;

    public static int row3_an=0x7f08009e;

    public static int row3_hc=0x7f08009f;

    public static int row3_hn=0x7f0800a0;

    public static int row3_lb=0x7f0800a1;

    public static int row3_sc=0x7f0800a2;

    public static int w_empty=0x7f0800be;

    public static int w_header=0x7f0800bf;

    public static int w_refresh=0x7f0800c0;

    public static int w_root=0x7f0800c1;

    public static int w_title=0x7f0800c2;

    public static int w_updated=0x7f0800c3;
  }

  public static final class layout {
    private layout() {}

    public static int widget_matches=0x7f09001c;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher=0x7f0a0000;

    public static int ic_launcher_round=0x7f0a0001;
  }

  public static final class string {
    private string() {}

    public static int app_name=0x7f0d0001;

    public static int asset_statements=0x7f0d0002;

    public static int gcm_defaultSenderId=0x7f0d0056;

    public static int google_api_key=0x7f0d0057;

    public static int google_app_id=0x7f0d0058;

    public static int google_crash_reporting_api_key=0x7f0d0059;

    public static int google_storage_bucket=0x7f0d005a;

    public static int msg_copied=0x7f0d00a9;

    public static int project_id=0x7f0d0098;

    public static int widget_desc=0x7f0d00a5;

    public static int widget_loading=0x7f0d00a6;

    public static int widget_refresh=0x7f0d00a7;

    public static int widget_title=0x7f0d00a8;
  }

  public static final class style {
    private style() {}

    public static int Theme_FutboliZinda=0x7f0e002f;
  }

  public static final class xml {
    private xml() {}

    public static int file_paths=0x7f100000;

    public static int fz_widget_info=0x7f100001;

    public static int network_security_config=0x7f100002;
  }
}
