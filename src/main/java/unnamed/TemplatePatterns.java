/*
 * Holds a default flag of 0; loading the class compiles a pattern matching ${...} placeholders.
 */
package unnamed;

import java.util.regex.Pattern;

public abstract class TemplatePatterns
{
    public static final int DEFAULT_FLAG = 0;
    
    static {
        Pattern.compile("\\$\\{(.*?)\\}");
    }
}
