package unnamed;

import java.util.List;

/**
 * One survey question. type "1" is multiple choice (options, at most maxSelect of them), "2" free
 * text, "3" a 1-5 rating. hasNsnc "0" hides the "no sabe / no contesta" box.
 */
public class SurveyQuestion {
    public String id;
    public String type;
    public String text;
    public String hasNsnc;
    public String maxSelect;
    public List<String> options;
}
