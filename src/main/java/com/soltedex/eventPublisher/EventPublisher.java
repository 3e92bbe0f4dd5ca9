package com.soltedex.eventPublisher;

import com.soltedex.eventPublisher.eventGateway.EventGateway;
import com.soltedex.eventPublisher.eventGateway.EventGatewayException;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.io.FileSystemResource;
import org.springframework.integration.Message;
import org.springframework.integration.MessageChannel;

/*******************************************************************************
 * EventPublisher
 * 
 * Event publishing facility. Publishing service accepts a payload, message headers and a list of channel names
 * and passes the message to the Spring Integration MessageChannel of each channel through the EventGateway.
 * The facility initialises its own Spring Beans container, loaded from the XML file given by the system property
 * <tt>eventPublisher.cre-consolidated-integration-plan.location</tt>.
 *******************************************************************************/
public class EventPublisher implements IEventPublisher {

	public static final  String SPRING_INTEGRATION_MESSAGE_STORE_TYPE_PROPERTY = "eventPublisher.message-store.type";
	public static final  String SPRING_INTEGRATION_USE_DB_AS_MESSAGE_STORE_PROPERTY = "eventPublisher.message-store.useDatabase";
	public static final String SPRING_INTEGRATION_USE_DB_AS_MESSAGE_STORE_FLAG = "databaseMessageStore";

	// create a logger object
	final Logger logger = LoggerFactory.getLogger("eventPublisherLogger");

	/**
	 * volatile is required by the double-checked locking in getInstance, so other threads never
	 * see a partly constructed instance.
	 */
	private static volatile EventPublisher instance = null;
	// Cache our Channel Objects
	private ConcurrentMap<String, MessageChannel> messageChannels = new ConcurrentHashMap<String, MessageChannel>();

	/**
	 * One lock guards both singleton creation and channel lookups, so channel misses across all
	 * threads run one at a time.
	 */
	private static Object mutex = new Object();
	private GenericApplicationContext springContext;
	
	EventGateway eventGateway = null;

	public EventGateway getEventGateway() {
		return eventGateway;
	}
	public void setEventGateway(EventGateway eventGateway) {
		this.eventGateway = eventGateway;
	}    
	
	/***************************************************************************************
	 * Singleton thread-safe implementation - only one EventPublisher should be initialized
	 * within the JVM.
	 ***************************************************************************************/
	public static EventPublisher getInstance() {
		// The first check skips the lock once the instance exists. The second check, under the
		// lock, stops two racing threads from each building a publisher.
		if( instance == null) {
			synchronized (mutex) {
				if( instance == null ) {
					instance = new EventPublisher();
				}
			}
		}
		return instance;
	}

	/**
	 * protected to enable inheritance.
	 */
	protected EventPublisher() {
		// Building the publisher builds the Spring context, so the system properties it reads must
		// be set before the first getInstance call.
		initialise();
	}

	private void initialise() {
		 springContext = (GenericApplicationContext)getApplicationContext();
		if (springContext == null){
			return;
		}
		eventGateway = (EventGateway) springContext.getBean("eventGateway");
    }
	
	
	/** Validate it is a valid channel or raise exception */
	protected MessageChannel getMessageChannel(String channelName)
			throws EventPublisherException {

		// Cache hits take no lock. Only a miss goes to Spring, under the mutex.
		MessageChannel messageChannel = messageChannels.get(channelName);

		if (messageChannel == null) {
			synchronized (mutex) {
				messageChannel = getChannelFromSpring(channelName);
			}
		}
		return messageChannel;
	}

	/**
	 * Called when we need a MessageChannel that doesn't exist in the local
	 * channel store. We have no control over the content of the Spring Beans
	 * context.
	 * 
	 * */
	private MessageChannel getChannelFromSpring(String channelName)
			throws EventPublisherException {
		MessageChannel messageChannel = null;
		try {
			// Asking by type throws a BeansException when the name is unknown or not a
			// MessageChannel. That is rethrown, so nothing is cached for this name.
			messageChannel = springContext.getBean(channelName,
					MessageChannel.class);
		} catch (BeansException e) {
			String errorText = "Unable to create Bean for channel: '" + channelName + "'";
			logger.error(errorText);
			throw new EventPublisherException(errorText + e.getMessage());  // pass the original exception message on..
		}

		if (messageChannel == null) {
			// A null result is cached as an InvalidChannel. Later sends to this name log an error
			// and are refused, which the gateway reports as an EventGatewayException.
			messageChannel = new InvalidChannel(channelName, logger);
		}

		// If an entry already exists, that stored channel is returned, so every caller shares one
		// object per name.
		MessageChannel previous = messageChannels.putIfAbsent(channelName,
				messageChannel);

		if (previous != null) {
			messageChannel = previous;
		}

		return messageChannel;
	}

	/***************************************************************************************
	 * Configures the Spring Beans container used internally.
	 * 
	 * Active profiles are chosen from system properties before the XML bean definitions
	 * are loaded.
	 ***************************************************************************************/
	protected GenericApplicationContext initialiseContext() {

		GenericApplicationContext context = new GenericApplicationContext();

		// Important to set this before loading bean definitions if using xml
		this.setActiveProfile(context);
		
		XmlBeanDefinitionReader xmlReader = new XmlBeanDefinitionReader(context);
		// This property must be set; the XML path is read from it with no default.
		String filePath = System.getProperty("eventPublisher.cre-consolidated-integration-plan.location");
		
		xmlReader.loadBeanDefinitions(new FileSystemResource(filePath));

		context.refresh();
		// Setting eventGateway here is what makes isInitialised() return true.
		eventGateway = (EventGateway) context.getBean("eventGateway");

		return context;
	}

	
	private void setActiveProfile(GenericApplicationContext context){
		ConfigurableEnvironment env = context.getEnvironment();
		String activeDatabaseProfile;
		
		// Only "true", in any letter case, enables the durable store. Unset or any other value
		// gives false.
		boolean useDurableMessageStore = Boolean.valueOf(getMessageStoreType());

		if (useDurableMessageStore) {
			// Defaults to "unassigned". With useDatabase=true and no type set, the active profiles
			// become databaseMessageStore and unassigned.
			activeDatabaseProfile = getMessageStoreDBType();
			if(activeDatabaseProfile != null && !activeDatabaseProfile.isEmpty()){				
				env.addActiveProfile(SPRING_INTEGRATION_USE_DB_AS_MESSAGE_STORE_FLAG);
				env.addActiveProfile(activeDatabaseProfile);
			} 
			
			logger.debug(SPRING_INTEGRATION_USE_DB_AS_MESSAGE_STORE_PROPERTY + "=" + Boolean.toString(useDurableMessageStore));
			logger.debug(SPRING_INTEGRATION_MESSAGE_STORE_TYPE_PROPERTY + "=" + activeDatabaseProfile);
			logger.debug("Active profiles=[" + Arrays.toString(env.getActiveProfiles()) + "]");
			
		} else if (System.getProperty("eventPublisher.useStandalonetestProfile") != null && System.getProperty("eventPublisher.useStandalonetestProfile").equals("true")){
			env.addActiveProfile("standalone-test");
		}
	}
	
	public String getMessageStoreDBType(){
		// Default to "unassigned"
		return System.getProperty(SPRING_INTEGRATION_MESSAGE_STORE_TYPE_PROPERTY, "unassigned");
	}
	
	public String getMessageStoreType(){
		// Default to "false"
		return System.getProperty(SPRING_INTEGRATION_USE_DB_AS_MESSAGE_STORE_PROPERTY, "false");
	}

	/***************************************************************************************
	 * Provides access to Spring Beans application context, creating it if not yet initialised.
	 ***************************************************************************************/
	public ApplicationContext getApplicationContext() {
		// Readiness is judged by eventGateway, not by springContext, so the context is rebuilt
		// whenever the gateway is null.
		if (isInitialised()) {
			return springContext;
		} else {
			springContext = initialiseContext();
			return springContext;
		}
	}

 
	/***************************************************************************************
	 * Option to publish to multiple channels in one go. If we have message header data,
	 * add it here. 
	 ***************************************************************************************/
	@Override
	public void publish(String payload, Map<String, String> headerMap, List<String> channels) throws EventPublisherException {

		// Each channel send may wait at most 10 ms.
		final long timeout = 10;
	
		if (!isInitialised()) {
			initialise();
		}

		// A null payload throws NullPointerException here, before any channel is tried.
		if (payload.isEmpty()) 
		{
			throw new EventPublisherException("Cannot publish because payload is empty.");
		}
		
		// Channels are sent in list order. The first failure stops the loop, and earlier channels
		// keep their message. Only the failure's message text is kept, not its cause.
		for (String channel : channels) {		
			try {
				// EventGateway adds its headers to its own copy, so each channel gets only the
				// caller's headers.
				eventGateway.send(payload, headerMap, getMessageChannel(channel), timeout);
			} catch (EventGatewayException e) {
				throw new EventPublisherException(e.getMessage());
			} catch (Exception e) {
				throw new EventPublisherException(e.getMessage());
			}
			logger.trace("Published message: ("+ payload +") to channel: (" + channel + ").");
		}
	}


	/***************************************************************************************
	 * True once the event gateway has been obtained.
	 ***************************************************************************************/
	@Override
	public boolean isInitialised() {
		return (eventGateway != null);
	}
	
	
	/***************************************************************************************
	 * This class represents an InvalidChannel - it will be returned to calling client if a
	 * channel is invoked that doesn't exist.
	 ***************************************************************************************/
	public static class InvalidChannel implements MessageChannel {

		private final String channelName;
		private final Logger logger;
		private final String errorMessage;

		public InvalidChannel(String channel, Logger logger) {
			this.channelName = channel;
			this.logger = logger;
			this.errorMessage = "Subsequent attempt to publish to invalid channel: "
					+ this.channelName;
		}

		/**
		 * Never throws. Every send is logged as an error and reported as not delivered.
		 */
		public boolean send(Message<?> message) {
			logger.error(errorMessage);
			return false;
		}

		@Override
		public boolean send(Message<?> message, long timeoutInMillis) {
			return send(message);
		}
	}
	
}
