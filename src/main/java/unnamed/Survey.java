package unnamed;

import java.util.List;

/**
 * A survey as SurveyLoadTask reads it: dates as the server sends them, questions as SurveyQuestion.
 */
public class Survey {
    public String id;
    public String title;
    public String description;
    public String start;
    public String end;
    public List<SurveyQuestion> questions;
}
