package cn.velnonia.mars;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * How a CMDMarsTaskWrapper is sent: its command id, the cgi path of the short link, the channels it
 * may use, whether a reply is awaited and whether the user must be logged in first. The host named
 * here is not dialled: MarsServiceProxy sends to the server that MarsServiceProfile names.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface TaskProperty {

    String host() default "";

    String path() default "/im/cmd";

    boolean shortChannelSupport() default true;

    boolean longChannelSupport() default false;

    int cmdID() default -1;

    boolean sendOnly() default false;

    boolean needAuthed() default true;
}
