package br.com.belvizo.patatipatata;

import br.com.belvizo.balboa.ZUApplication;

/**
 * The app's application class, named in the manifest; everything it needs comes from ZUApplication.
 */
public class Application extends ZUApplication {
}
