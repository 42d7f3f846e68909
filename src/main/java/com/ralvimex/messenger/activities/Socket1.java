package com.ralvimex.messenger.activities;

import com.ralvimex.messenger.constant.Constant;

/**
 * The report row of Settings (R.id.reportLayout): the user describes a problem with the app and it
 * is posted with the report request {token, message}, with no user or room named; otherwise the
 * Help screen.
 */
public class Socket1 extends HlpActivity {

    {
        header = "Report a Problem";
        requestUrl = Constant.APP_REPORT_URL;
    }
}
