package com.jaltatia.sce.runtime.prompt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.sce.runtime.IRuntimePrompt;
import com.jaltatia.sce.runtime.Prompt;
import com.jaltatia.sce.runtime.SimpleVariable;
import com.jaltatia.sce.runtime.internal.PromptFinder;
import com.jaltatia.sce.runtime.vxml.OutputGenerator;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;

/**
 * A prompt is loaded through the PromptFinder in the session's language and written by the VXML
 * generator, as a field or form of the runtime does it.
 */
class PromptTest {

    // the application language: its prompts and phrases are the classes under this package
    private static final String LANGUAGE = "com.jaltatia.sce.runtime.prompt";

    private final StringWriter reply = new StringWriter();

    private SCESession session() {
        ServletContext context = proxy(ServletContext.class, (name, args) -> null);
        HttpServletRequest request = proxy(HttpServletRequest.class, (name, args) -> {
            switch (name) {
            case "getRequestURL": return new StringBuffer("http://localhost/app/Start");
            case "getRequestURI": return "/app/Start";
            case "getContextPath": return "/app";
            default: return null;
            }
        });
        HttpServletResponse response = proxy(HttpServletResponse.class,
                (name, args) -> name.equals("getWriter") ? new PrintWriter(reply) : null);
        HttpServlet servlet = new HttpServlet() {
            private static final long serialVersionUID = 1L;

            @Override
            public ServletContext getServletContext() {
                return context;
            }

            @Override
            public String getInitParameter(String name) {
                return null;
            }

            @Override
            public String getServletName() {
                return "Start";
            }
        };
        SCESession session = SCESession.getSession(request, response, servlet);
        session.setCurrentLanguage(LANGUAGE);
        session.pushFrame();
        session.putVariable(SimpleVariable.createSimpleVariable("account", "42", null, session, false, false));
        return session;
    }

    private interface Answer {
        Object answer(String method, Object[] args);
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Answer answer) {
        return (T) Proxy.newProxyInstance(PromptTest.class.getClassLoader(), new Class<?>[] { type },
                (proxy, method, args) -> answer.answer(method.getName(), args));
    }

    private String generate(boolean formPrompt) {
        SCESession session = session();
        IRuntimePrompt prompt = PromptFinder.load("Welcome", session.getCurrentLanguage(), session);
        prompt.updatePrompt(session);
        ((Prompt) prompt).setFormPrompt(formPrompt);

        OutputGenerator generator = new OutputGenerator(session);
        ((Prompt) prompt).generate(generator);
        generator.send(null);
        return reply.toString();
    }

    @Test
    void fieldPromptPlaysEachLevelWithItsCount() {
        String vxml = generate(false);

        assertTrue(vxml.contains("<audio src=\"http://localhost/app/data/" + LANGUAGE + "/phrases/Hello.wav\">Hello</audio>"), vxml);
        assertTrue(vxml.contains("4 2 "), vxml);
        assertTrue(vxml.contains("<prompt bargein=\"true\" count=\"1\">"), vxml);
        assertTrue(vxml.contains("<prompt bargein=\"false\" timeout=\"3000ms\" count=\"2\">"), vxml);
        assertTrue(vxml.contains("Please say it again"), vxml);
    }

    @Test
    void formPromptPlaysItsFirstLevelOnce() {
        String vxml = generate(true);

        assertTrue(vxml.contains("<prompt bargein=\"true\">"), vxml);
        assertFalse(vxml.contains("Please say it again"), vxml);
        assertEquals(1, vxml.split("<prompt").length - 1, vxml);
    }
}
