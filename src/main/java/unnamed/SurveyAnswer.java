package unnamed;

/**
 * The answer to one question, sent as JSON "questionId"/"value".
 */
public class SurveyAnswer {
    public String questionId;
    public String value;
}
