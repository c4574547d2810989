/*
 * Runs the splitter on an in-memory Camel route with two mock-backed producers and a split size of
 * two, checking the emitted parts, their order across producers when a second exchange arrives
 * mid-flight, and the error messages for wrongly shaped input.
 */
package de.ag.cas.casisp.jsonsplitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.apache.camel.CamelContext;
import org.apache.camel.CamelExecutionException;
import org.apache.camel.ProducerTemplate;
import org.apache.camel.builder.RouteBuilder;
import org.apache.camel.component.mock.MockEndpoint;
import org.apache.camel.impl.DefaultCamelContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class JsonSplitterMultipleProducerTest {
	/**
	 * JUnit builds a new instance for each test, so each test gets a fresh context.
	 */
	private final CamelContext context = new DefaultCamelContext();
	private ProducerTemplate input;

	@Before
	public void startRoute() throws Exception {
		final JsonSplitterMultipleProducer splitter = new JsonSplitterMultipleProducer();
		ProducerTemplate a = context.createProducerTemplate();
		a.setDefaultEndpointUri("mock:a");
		ProducerTemplate b = context.createProducerTemplate();
		b.setDefaultEndpointUri("mock:b");
		splitter.setProducer(Arrays.asList(a, b));
		context.addRoutes(new RouteBuilder() {
			@Override
			public void configure() {
				from("direct:in").setProperty("arrayName", constant("items"))
						.setProperty("splitSize", constant("2")).process(splitter);
			}
		});
		context.start();
		input = context.createProducerTemplate();
	}

	@After
	public void stopRoute() throws Exception {
		context.stop();
	}

	private void send(String json) {
		input.sendBodyAndHeader("direct:in", new ByteArrayInputStream(json.getBytes()),
				"processInstanceId", "p1");
	}

	@Test
	public void sendsPartsToEveryProducer() throws Exception {
		for (String uri : new String[] { "mock:a", "mock:b" }) {
			MockEndpoint mock = context.getEndpoint(uri, MockEndpoint.class);
			// Only the top-level items array is split and the one nested under other is ignored;
			// five elements with size 2 give [1,{x:2}], [3,4] and [5], each rewrapped under the
			// same key.
			mock.expectedBodiesReceived("{\"items\":[1,{\"x\":2}]}", "{\"items\":[3,4]}", "{\"items\":[5]}");
			mock.expectedHeaderReceived("processInstanceId", "p1");
		}
		send("{\"other\":{\"items\":[0]},\"items\":[1,{\"x\":2},3,4,5]}");
		MockEndpoint.assertIsSatisfied(context);
	}

	@Test
	public void keepsInterleavedExchangesApart() throws Exception {
		// When mock:a gets the single outer part, a second exchange is sent and fully delivered to
		// a and b before the outer part reaches b, so b sees [7] first.
		context.getEndpoint("mock:a", MockEndpoint.class).whenExchangeReceived(1, e -> send("{\"items\":[7]}"));
		context.getEndpoint("mock:b", MockEndpoint.class).expectedBodiesReceived("{\"items\":[7]}", "{\"items\":[1,2]}");
		send("{\"items\":[1,2]}");
		MockEndpoint.assertIsSatisfied(context);
	}

	@Test
	public void rejectsWrongShapes() {
		String[][] cases = { { "[1,2]", "Input root is not a JSON object." },
				{ "{\"items\":{\"a\":1}}", "arrayNameis not a JSON array." } };
		for (String[] c : cases) {
			try {
				send(c[0]);
				fail(c[0]);
			} catch (CamelExecutionException e) {
				// The processor's exception arrives as the cause of Camel's wrapper, and its
				// message is compared exactly.
				assertEquals(c[1], e.getCause().getMessage());
			}
		}
	}
}
