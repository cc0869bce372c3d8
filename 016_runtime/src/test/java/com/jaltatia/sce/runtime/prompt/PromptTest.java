/*
 * Builds an SCESession from proxied servlet objects, with this package as its language and a
 * variable account of 42, then checks the VXML that a prompt or a field writes through an
 * OutputGenerator. The names given to PromptFinder and Field are expected to load the Welcome,
 * Hello, Digits and YesNo classes here, and each test reads the output from reply after
 * send(null).
 */
package com.jaltatia.sce.runtime.prompt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.sce.runtime.Field;
import com.jaltatia.sce.runtime.Form;
import com.jaltatia.sce.runtime.IRuntimePrompt;
import com.jaltatia.sce.runtime.Prompt;
import com.jaltatia.sce.runtime.SimpleVariable;
import com.jaltatia.sce.runtime.internal.PromptFinder;
import com.jaltatia.sce.runtime.vxml.OutputGenerator;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;

/**
 * Prompts and grammars are loaded by name through the finders in the session's language and
 * written by the VXML generator, as a field or a form of the runtime does it.
 */
class PromptTest {

    // the application language: its prompts, phrases and grammars are the classes under this package
    private static final String LANGUAGE = "com.jaltatia.sce.runtime.prompt";

    /**
     * Collects what the response's writer receives; JUnit makes a new instance for each test
     * method, so each test reads only its own output.
     */
    private final StringWriter reply = new StringWriter();

    private SCESession session() {
        // Only getInitParameter("runtime-ASR") has an answer, SRGS-Literals, and under it the
        // grammar test expects Digits.grxml to be referenced as Digits-srgs.grxml; every other
        // context call answers null.
        ServletContext context = proxy(ServletContext.class,
                (name, args) -> name.equals("getInitParameter") && "runtime-ASR".equals(args[0]) ? "SRGS-Literals" : null);
        HttpServletRequest request = proxy(HttpServletRequest.class, (name, args) -> {
            switch (name) {
            case "getRequestURL": return new StringBuffer("http://localhost/app/Start");
            case "getRequestURI": return "/app/Start";
            case "getContextPath": return "/app";
            default: return null;
            }
        });
        // Each getWriter call wraps the same reply, so whatever the generator sends ends up in one
        // buffer.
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
        // Has to be set before any load by name, because PromptFinder is handed this language.
        session.setCurrentLanguage(LANGUAGE);
        // A frame is pushed before the variable is put, so account has a frame to live in; Welcome
        // reads it with the digits format, and 42 comes out as "4 2 ".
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

    @Test
    void formPromptPlaysItsFirstLevelOnce() {
        SCESession session = session();
        IRuntimePrompt prompt = PromptFinder.load("Welcome", session.getCurrentLanguage(), session);
        // The prompt is updated from the session and then marked as a form prompt before it is
        // generated; as a form prompt the test expects level 1 only, with bargein true and no
        // count, and none of level 2's text.
        prompt.updatePrompt(session);
        ((Prompt) prompt).setFormPrompt(true);
        OutputGenerator generator = new OutputGenerator(session);
        ((Prompt) prompt).generate(generator);
        generator.send(null);
        String vxml = reply.toString();

        assertTrue(vxml.contains("<prompt bargein=\"true\">"), vxml);
        assertFalse(vxml.contains("Please say it again"), vxml);
        // Splitting on "<prompt" gives one piece more than there are occurrences, so a single
        // prompt element gives 2 - 1 = 1.
        assertEquals(1, vxml.split("<prompt").length - 1, vxml);
    }

    @Test
    void fieldLoadsItsPromptsAndGrammarsByName() {
        SCESession session = session();
        Field field = new Field("f", false, true, Arrays.asList("Digits", "YesNo"), Arrays.asList("Welcome"), null, null, 1);
        field.setForm(new Form());
        OutputGenerator generator = new OutputGenerator(session);
        field.generate(generator);
        generator.send(null);
        String vxml = reply.toString();

        String grammars = "http://localhost/app/data/" + LANGUAGE + "/grammars/";
        assertTrue(vxml.contains("mode=\"dtmf\" maxage=\"0\" src=\"" + grammars + "Digits-srgs.grxml\""), vxml);
        assertTrue(vxml.contains("src=\"" + grammars + "YesNo-srgs.grxml\""), vxml);
        assertTrue(vxml.contains("<field name=\"f\""), vxml);
        // the prompt's levels with their counts: a phrase and a variable's digits, then a text
        assertTrue(vxml.contains("<prompt bargein=\"true\" count=\"1\">"), vxml);
        assertTrue(vxml.contains("<audio src=\"http://localhost/app/data/" + LANGUAGE + "/phrases/Hello.wav\">Hello</audio>\n4 2 "), vxml);
        assertTrue(vxml.contains("<prompt bargein=\"false\" timeout=\"3000ms\" count=\"2\">"), vxml);
        // each capture of the enabled grammars is posted once
        assertEquals(List.of("number", "answer"), field.getUniqueColNames());
        // Both grammars post number, yet f___number is declared once; the unique names keep the
        // order they are first seen in, Digits' number and then YesNo's answer.
        assertEquals(1, vxml.split("<var name=\"f___number\"/>").length - 1, vxml);
    }
}
