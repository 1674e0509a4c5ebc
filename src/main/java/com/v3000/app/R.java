package com.v3000.app;

public final class R {
  private R() {}

  public static final class color {
    public static final int black = 0x7f050002;

    public static final int ic_launcher_background = 0x7f05000b;

    public static final int purple_200 = 0x7f050010;

    public static final int purple_500 = 0x7f050011;

    public static final int purple_700 = 0x7f050012;

    public static final int teal_200 = 0x7f050014;

    public static final int teal_700 = 0x7f050015;

    public static final int white = 0x7f050018;

    private color() {}
  }

  public static final class mipmap {
    public static final int ic_launcher = 0x7f0c0000;

    public static final int ic_launcher_foreground = 0x7f0c0001;

    public static final int ic_launcher_round = 0x7f0c0002;

    private mipmap() {}
  }

  public static final class raw {
    public static final int __main__ = 0x7f0e0000;

    public static final int websites = 0x7f0e0002;

    public static final int ytdlp = 0x7f0e0003;

    private raw() {}
  }

  public static final class string {
    public static final int add = 0x7f0f0000;

    public static final int app_name = 0x7f0f0002;

    public static final int ask_delete_file = 0x7f0f0003;

    public static final int audio = 0x7f0f0004;

    public static final int back = 0x7f0f0005;

    public static final int bookmarks = 0x7f0f0006;

    public static final int bookmarks_help = 0x7f0f0073;

    public static final int bookmarks_show_full_list = 0x7f0f0074;

    public static final int cancelled = 0x7f0f0007;

    public static final int checkForUpdates = 0x7f0f0008;

    public static final int clear = 0x7f0f0009;

    public static final int close = 0x7f0f000a;

    public static final int com_google_firebase_crashlytics_mapping_file_id = 0x7f0f000e;

    public static final int convert_to_audio = 0x7f0f0010;

    public static final int convert_to_v3000 = 0x7f0f0075;

    public static final int convert_video_to_music = 0x7f0f0011;

    public static final int cut = 0x7f0f0012;

    public static final int default_web_client_id = 0x7f0f0015;

    public static final int delete = 0x7f0f0016;

    public static final int download = 0x7f0f0018;

    public static final int download_now = 0x7f0f0019;

    public static final int downloading = 0x7f0f001a;

    public static final int downloads = 0x7f0f001b;

    public static final int error = 0x7f0f001d;

    public static final int finished = 0x7f0f0054;

    public static final int forward = 0x7f0f0055;

    public static final int gcm_defaultSenderId = 0x7f0f0056;

    public static final int google_api_key = 0x7f0f0057;

    public static final int google_app_id = 0x7f0f0058;

    public static final int google_crash_reporting_api_key = 0x7f0f0059;

    public static final int google_storage_bucket = 0x7f0f005a;

    public static final int history = 0x7f0f005b;

    public static final int home = 0x7f0f005c;

    public static final int mp3_converter_required_description = 0x7f0f005f;

    public static final int only_audio = 0x7f0f0064;

    public static final int project_id = 0x7f0f0065;

    public static final int reload = 0x7f0f0068;

    public static final int search_here = 0x7f0f0069;

    public static final int searching_for_videos = 0x7f0f006a;

    public static final int see_all = 0x7f0f006b;

    public static final int settings = 0x7f0f006d;

    public static final int share = 0x7f0f006e;

    public static final int videos = 0x7f0f0072;

    private string() {}
  }

  public static final class style {
    public static final int Theme_V3000 = 0x7f10002d;

    private style() {}
  }

  public static final class xml {
    public static final int backup_rules = 0x7f120000;

    public static final int data_extraction_rules = 0x7f120001;

    public static final int provider_paths = 0x7f120002;

    private xml() {}
  }
}
