package com.github.welteza.security.generator.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.junit.Test;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.config.annotation.DelegatingWebMvcConfiguration;

public class WebConfigTest {

	@Test
	public void adminPathServesStaticFolder() throws Exception {
		File base = Files.createTempDirectory("webconfig").toFile();
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(base.getPath());
		tomcat.setPort(0);
		// The host's Spring MVC context: what @EnableWebMvc imports, plus the part's WebConfig.
		AnnotationConfigWebApplicationContext spring = new AnnotationConfigWebApplicationContext();
		spring.register(DelegatingWebMvcConfiguration.class, WebConfig.class);
		Context context = tomcat.addContext("", base.getPath());
		Tomcat.addServlet(context, "dispatcher", new DispatcherServlet(spring)).setLoadOnStartup(1);
		context.addServletMappingDecoded("/", "dispatcher");
		tomcat.start();
		try {
			String root = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort();
			HttpURLConnection ok = (HttpURLConnection) new URL(root + "/admin/index.html").openConnection();
			assertEquals(200, ok.getResponseCode());
			InputStream in = ok.getInputStream();
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<body>admin</body>"));
			in.close();
			HttpURLConnection missing = (HttpURLConnection) new URL(root + "/admin/none.html").openConnection();
			assertEquals(404, missing.getResponseCode());
		} finally {
			tomcat.stop();
			tomcat.destroy();
		}
	}
}
