/*
 * Searches the script blocks of an HTML page for the first quoted http URL that contains the given
 * action text followed later by ATTRIBUTE_UUID. It returns that URL with some query parameters
 * removed or rewritten, or an empty string if no script matches.
 */
package com.ixterio.android.http;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class StringParser {
    public static String getCMCCLogoutUrl(String html, String action) {
        Document doc = Jsoup.parse(html);
        Elements scripts = doc.select("script");
        String result = "";

        // action is placed into the regex without escaping, so any regex characters in it become
        // part of the pattern. (?is) makes the match case-insensitive and lets dots span newlines,
        // and the lazy quantifiers end the match at the first semicolon after ATTRIBUTE_UUID.
        Pattern p1 = Pattern.compile("(?is)\"http.*?" + action + ".*?ATTRIBUTE_UUID.*?;");
        Matcher m;
        for (Element script : scripts) {
            m = p1.matcher(script.html());
            if (m.find()) {
                result = m.group();

                // remove params
                result = result.replaceAll("&onlineTime=.*?;", "");
                // For example, "remove=0&a=b" becomes "remove=1&a=b".
                result = result.replaceAll("remove=.*?&", "remove=1&");
                result = result.replaceAll("username=.*?&", "");
                result = result.replace("\"", "");
                break;
            }
        }
        return result;
    }
}
