/*
 * Reads balboa_config.json once, when getInstance is first called, through the holder-class idiom.
 * It keeps the language and the download prefix for the life of the process; nothing reloads them.
 */
package br.com.belvizo.balboa.models.managers;

import br.com.belvizo.balboa.support.ZUFileHelper;

import org.json.JSONObject;

/**
 * The library's settings of balboa_config.json: its current language and the address the videos
 * are downloaded from.
 */
public class ZUConfigManager
{
    private String          currentLanguage = "";
    private String          downloadUrl = "";

    // MARK: -
    // MARK: Initializer Methods
    private ZUConfigManager()
    {
        this.load();
    }

    private static class Singleton
    {
        private static final ZUConfigManager INSTANCE = new ZUConfigManager();
    }

    public static ZUConfigManager getInstance()
    {
        return Singleton.INSTANCE;
    }

    private void load()
    {
        try {
            // Any failure, whether an unreadable asset (null text), bad JSON or a missing key, is
            // only printed. The fields then keep their empty defaults, or only language is set
            // when download_url is the missing key, and fetch then builds its URL with an empty
            // prefix.
            JSONObject configJSONObject = new JSONObject( ZUFileHelper.loadJSONFromAssets( "balboa_config.json" ) );
            this.currentLanguage = configJSONObject.getString( "language" );
            this.downloadUrl = configJSONObject.getString( "download_url" );
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // MARK: -
    // MARK: Getter Methods
    public String getCurrentLanguage()
    {
        return this.currentLanguage;
    }

    public String getDownloadUrl()
    {
        return this.downloadUrl;
    }
}
