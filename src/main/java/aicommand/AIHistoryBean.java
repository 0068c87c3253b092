package aicommand;

/**
 * One entry of the AI instruction history: what the user typed, and for an AI-written instruction
 * the instruction's own text.
 */
public class AIHistoryBean {
    public String text;
    public String aiText;
    public boolean isAi;
}
