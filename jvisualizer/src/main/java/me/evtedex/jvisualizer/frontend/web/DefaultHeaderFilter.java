package me.evtedex.jvisualizer.frontend.web;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

/**
 * Sets the headers that every answer of the API shares: the state changes with every step, so no
 * answer may be cached, and any origin may read it.
 */
public class DefaultHeaderFilter implements Filter {

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        HttpServletResponse httpResponse = (HttpServletResponse) response;
        httpResponse.setHeader("Cache-Control", "no-cache");
        httpResponse.setHeader("Access-Control-Allow-Origin", "*");

        // The headers are set before the chain runs, while the response is not yet committed, so
        // later servlets can still override them.
        chain.doFilter(request, response);
    }

}
