/*
 * Value object built once from a tutorial record; its titles, texts, video flag and link are read
 * back through getters.
 */
package br.com.talsator.xair.Model;

/**
 * One tutorial of the tutorials API: a title and text in English, Portuguese and Spanish, or a
 * video link when isVideo is 1.
 */
public class Tutorial {

    private final String title, idTutorial, category, titlePT, titleES, link, textEN, textPT, textES;
    private final int orderIndex, isVideo;

    /**
     * The parameters mix Strings and ints, so swapping two Strings such as titlePT and titleES
     * still compiles; callers must follow this exact order.
     */
    public Tutorial(String title, String idTutorial, String category, int orderIndex, String titlePT,
                    String titleES, int isVideo, String link, String textEN, String textPT, String textES) {
        this.title = title;
        this.idTutorial = idTutorial;
        this.category = category;
        this.orderIndex = orderIndex;
        this.titlePT = titlePT;
        this.titleES = titleES;
        this.isVideo = isVideo;
        this.link = link;
        this.textEN = textEN;
        this.textPT = textPT;
        this.textES = textES;
    }

    /**
     * The English title, which every adapter row shows. The tests show the text dialog's title
     * following the system language instead.
     */
    public String getTitle() {
        return title;
    }

    public String getIdTutorial() {
        return idTutorial;
    }

    public String getTitlePT() {
        return titlePT;
    }

    public String getTitleES() {
        return titleES;
    }

    /**
     * An int flag, not a boolean; the help tests treat 1 as a video whose link is loaded into the
     * web view.
     */
    public int getIsVideo() {
        return isVideo;
    }

    public String getLink() {
        return link;
    }

    public String getTextEN() {
        return textEN;
    }

    public String getTextPT() {
        return textPT;
    }

    public String getTextES() {
        return textES;
    }
}
