package com.apptimize;

import java.util.List;

final class UrlBatchRequestTask extends BaseTask {
    final List urls;

    final ApiClient apiClient;

    final String urlsHash;

    private static final String ENCODED_URL_PREFIX;

    // decodes the obfuscated string constant
    static {
        char[] chars = "`5\u001a;ma$\u0002 o2=\u000e:iv1\u001f/(t\"\u0004#(".toCharArray();
        int length = chars.length;
        int index = 0;
        boolean checkEnd = length > 1;
        while (true) {
            if (!checkEnd) {
                char c = chars[index];
                int key;
                switch (index % 5) {
                    case 0:
                        key = 18;
                        break;
                    case 1:
                        key = 80;
                        break;
                    case 2:
                        key = 107;
                        break;
                    case 3:
                        key = 78;
                        break;
                    default:
                        key = 8;
                        break;
                }
                chars[index] = (char) (c ^ key);
                index++;
                checkEnd = true;
                continue;
            }
            if (length <= index) {
                ENCODED_URL_PREFIX = new String(chars).intern();
                break;
            }
            checkEnd = false;
        }
    }

    UrlBatchRequestTask(List urls, ApiClient apiClient, String urlsHash) {
        this.urls = urls;
        this.apiClient = apiClient;
        this.urlsHash = urlsHash;
    }

    @Override public void run() {
        int j = Counters.value;
        for (final String url : (List<String>) urls) {
            Logger.info(SyncManager.TAG, ENCODED_URL_PREFIX + url);
            apiClient.request(url, "GET",
                    new UploadCallback(this));
            if (j == 0)
        continue; else break; }
    }
}
