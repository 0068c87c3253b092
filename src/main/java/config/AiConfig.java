package config;

/**
 * The writing panel's settings for this process, as the host set them through
 * AIWriterManager.Builder: the account the kit signs with and which parts of the panel are on.
 */
public final class AiConfig {
    public String appId;
    public String vivoToken;
    public String openId;
    public String appKey;
    public String businessName;
    public boolean isUserExperienceOpen = true;
    public boolean uploadFileBeforeSummaryChat;
    public boolean enableRichText = true;
    public boolean enableAiRecommend = true;
    public boolean enableInputBox = true;
    public boolean onlyShowResultPanel;
    public boolean enableExternalDatabase;
    public boolean isShowResultPanel = true;
    public boolean isSwitchCmdPanelHeight;
    public boolean isFloatingPanel;
    /** Whether the panel closes itself when an answer ends with nothing to show. */
    public boolean autoClose;
    /** Whether the recommendations can be stretched to both ends of their row. */
    public boolean stretchRecommendEnabled;
    /** Whether the recommendations come in only after the answer's own animation. */
    public boolean delayRecommendAnim;
    /** Whether the answer shows inside the panel (else the panel shrinks to its generating row). */
    public boolean inlineOutput = true;
    /** Whether the panel fades between generating and input instead of sliding. */
    public boolean fadeTransition;
    /** Whether the input row comes back under an answer. */
    public boolean showInputLayout = true;
    /** Whether the panel uses its taller layout. */
    public boolean extendedLayout;

    private AiConfig() {
    }

    public static final class Holder {
        public static final AiConfig INSTANCE = new AiConfig();

        private Holder() {
        }
    }
}
