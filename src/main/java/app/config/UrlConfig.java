/*
 * Declares urls as a constant two-entry string array shared through this interface.
 */
package app.config;

public interface UrlConfig {

    String[] urls = {
            "code.publisher.example",
            "flashcard.aspx"
    };

}
