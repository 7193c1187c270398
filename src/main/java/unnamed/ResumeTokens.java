package unnamed;

public abstract class ResumeTokens {
   /**
    * One shared Symbol instance named RESUME_TOKEN, created at class load.
    */
   public static final Symbol resumeToken = new Symbol("RESUME_TOKEN");
}
