package br.com.belvizo.balboa.support;

import br.com.belvizo.balboa.ZUApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the app's data files from its assets.
 */
public class ZUFileHelper
{
    // Returns the file's text, or null when the asset cannot be read
    public static String loadJSONFromAssets(String fileName)
    {
        try
        {
            // A missing asset throws IOException here and the method returns null.
            InputStream inputStream = ZUApplication.getContext().getAssets().open( fileName );
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;

            while ((read = inputStream.read( buffer )) != -1)
            {
                outputStream.write( buffer, 0, read );
            }

            inputStream.close();

            // Always decoded as UTF-8 whatever the platform default, so the assets must be UTF-8.
            // The whole file is held in memory.
            return outputStream.toString( "UTF-8" );
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
