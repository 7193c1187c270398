package unnamed;

public abstract class ResumeTokens {
   /**
    * One shared tag instance named RESUME_TOKEN, created at class load.
    */
   public static final Tag2 resumeToken = new Tag2("RESUME_TOKEN");
}
