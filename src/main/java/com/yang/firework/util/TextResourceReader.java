package com.yang.firework.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TextResourceReader {

    /**
     * On any exception the text read so far is returned, possibly empty, and the error is only
     * printed. The resource is closed either way.
     */
    public static  String readTextFileFromResource(Context context, int resourceId) {

        StringBuilder body = new StringBuilder();

        try (InputStream inputStream = context.getResources().openRawResource(resourceId)) {
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            String nextLine;
            // readLine drops line ends, so every line, the last included, gets a '\n' back.
            while ((nextLine = bufferedReader.readLine()) != null){
                body.append(nextLine);
                body.append('\n');
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        return body.toString();

    }
}
