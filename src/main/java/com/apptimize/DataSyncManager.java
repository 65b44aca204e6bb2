package com.apptimize;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataSyncManager {
	
    static final String logTag = DataSyncManager.class.getSimpleName();
    // Message texts, stored XOR-encoded and decoded once when the class loads.
    private static final String[] strings;
    private final ExperimentManager experimentManager;
    private final SyncManager syncManager;
    final String apiKey;
    final String userId;
    final String deviceId;
    Config config;
    final SyncConnection connection;
    private final BoundedQueue<JSONObject> pendingMessages = new BoundedQueue<JSONObject>(10);
    private boolean suspended = false;
    private boolean initialized = true;
    private boolean stopped = false;
	private boolean disabled;
	public static boolean strictMode;
	SyncDelegate delegate;

    static {
        String[] encoded = {
                "i!66bc!", "g+0)g$**1#v!$!#p, epa63 q$) 6pe# ", "w!73fvd( pw%\" 9$", "o!<6", "k4", "e017jf11 Ha=6", "g+0)g$**1#w!+!#p, ebp07,aq0 eha=6", "g+0)g$**1#w!+!#p, ep}*&ewm) ", "w=+&#p-( #w!+1#p+e1kad!$pl&*$q`", "w=+&Wm) ",
                "p-( ", "k4", "a2 +w", "e017jf11 p", "g+0)g$**1#w!+!#p, ewv%&.f`d 3fj0", "k4", "p=5 ", "j%( ", "t6 3ja3\u0006*mb-\"", "`%6-ak%7!#a67*q>d",
                "g++#jc", "e45)zG,$+da7", "j+e!fh!\"$wad#*q$%55o}\u0007-$mc!6", "j+e!fh!\"$wad#*q$6 5oe' ", "c!1\u0004wp6,'vp!\u000e zw", "t-+\"", "j+e!fh!\"$wad#*q$15!bp!", "g+0)g$**1#a2$)ve0 ewl!e5qa2, t$'*+em#", "j+e!fh!\"$wad#*q$\",+jw,", "g+0)g$**1#t%76f$0- #t6 3ja3e&lj\",\"",
                "h+\"", "j++ ", "a67*q", "g+! ", "v!)*b`", "j+e!fh!\"$wad#*q$') bv", "i!66bc!e2jp,*0w$%+elt", "v!#7fw,\u0006*mb-\"", "p, ege7-'le6!efj  !#p, eom2 e`k*+ `p-*+", "v!/ `p",
                "q4!$wa", "q*-$m`( !#i!66bc!\u007fe", "?d,1#s-))#j+1eqa'*+ma'1", "w=+&", "b-+,pl", "(d&*mj!&1jk*e,g$", "v!$!z", "v!#7fw,", "j+e!fh!\"$wad#*q$6 #qa7-", "v!5)bg!",
                "k4", "g( $q", "k4", "t%<)le ", "g+0)g$**1#w!+!#p, ena76$da", "`!3,`a\t 6pe# ", "k4", "r%7,bf( 6", "g+0)g$**1#w!+!#p, eue6,$ah!6", "v!\",pp!7 gR%7,bf( 6",
                "m  +wm0<", "k4", "j%( ", "g+0)g$**1#w!+!#p, ej`!+1jp=", "k4 7bp-*+#j+1epq45*qp!!", "g+0)g$**1#w!+!#p, epj%56kk06", "k4", "w*$5pl+16", "g++#jc\u0017+$sw,*1p"
        };
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = decode(encoded[index]);
        }
    }

    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 4;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 69;
                    break;
                default:
                    key = 3;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
        }
        return new String(chars).intern();
    }

    public DataSyncManager(String appKey, String userId, String deviceId, String dashboardUrl, RequestFactory requestFactory, ExperimentManager experimentManager, SyncManager syncMgr, Config config, boolean disabled)  {
        this.apiKey = appKey;
        this.userId = userId;
        this.deviceId = deviceId;
        this.connection = new SyncConnection(dashboardUrl, requestFactory, new MessageCallback(this), config);
        this.experimentManager = experimentManager;
        this.syncManager = syncMgr;
        this.config = config;
        this.disabled = disabled;

        experimentManager.addStateListener(new ExperimentListener(this));
        if (strictMode) {
            StaticFlags.flag = !StaticFlags.flag;
        }
    }

    /**
     * Opens the connection unless one of the stopped, disabled or initialized flags is set.
     */
    public synchronized void startSync() {
		if (stopped) {
            return;
        }

        if (disabled) {
            return;
        }
        
        if (initialized) {
            return;
        }
        
        this.connection.connect();
    }

    synchronized private void setSuspended(boolean s) {
        this.suspended = s;
    }

    synchronized private boolean isSuspended() {
        return suspended;
    }

    /**
     * Registers this manager's message callback with the given registry.
     */
    public void registerCallback(CallbackRegistry callbackRegistry) {
        callbackRegistry.register(new MessageCallback(this));
    }
    
    public void setDelegate(SyncDelegate listener) {
    	this.delegate = listener;
    }

    synchronized void setInitialized(boolean initialized) {
        this.initialized = initialized;
        if(strictMode) {
        	if (initialized) {
                restartTransport();
            }
        	startSync();
        } else {
        	if (initialized) {
                restartTransport();
            } else {
            	startSync();
            }
        }
    }

    public synchronized void setDisabled(boolean disabled) {
		if (this.disabled == disabled) {
            return;
        }
    	
    	this.disabled = disabled;

    	if(strictMode) {
    		if (disabled) {
                restartTransport();
            }
    		startSync();
    	} else {
    		if (disabled) {
                restartTransport();
            } else {
            	startSync();
            }
    	}
    }

    /**
     * Stop the connection and prevent it from automatically re-establishing in the future.
     */
    public synchronized void stop() {
        this.stopped = true;
        restartTransport();
    }

    private void restartTransport() {
    	connection.disconnect();
    }

    public void handleMessage(JSONObject message, Config config) {
        String op = message.optString(strings[50]);
        
        if(op == null) {
        	Logger.error(logTag, strings[36]);
        	this.connection.reset();
        	if (!strictMode) {
        		return;
        	}
        }
        
        if (op.equals(strings[34])) {
        	this.experimentManager.refresher.requestRefresh();
        	
        	if(this.delegate == null) {
        		return;
        	}
        	this.delegate.reload();
        	if (!strictMode) {
        		return;
        	}
        }
        if (op.equals(strings[30])) {
        	logServerMessage(message);
        	if (!strictMode) {
        		return;
        	}
        }
        if (op.equals(strings[39])) {
        	rejectOperation(message);
        	if (!strictMode) {
        		return;
        	}
        }
        if (op.equals(strings[37])) {
        	refreshData();
        	if (!strictMode) {
        		return;
        	}
        }
        if (op.equals(strings[25])) {
            // no-op
            return;
        }
        if (op.equals(strings[43])) {
        	this.syncManager.sync();
        	if (!strictMode) {
        		return;
        	}
        }
        if (op.equals(strings[47])) {
        	if(this.delegate == null) {
        		Logger.info(logTag, strings[48]);
        		if (!strictMode) {
        			return;
        		}
        	}
        	this.delegate.refresh(message);
        	if (!strictMode) {
        		return;
        	}
        }
        if (op.equals(strings[49])) {
        	if(this.delegate == null) {
        		Logger.info(logTag, strings[23]);
        		if (!strictMode) {
        			return;
        		}
        	}
        	this.delegate.replace(message);
        	if (!strictMode) {
        		return;
        	}
        }
        if (op.equals(strings[51])) {
        	if(this.delegate == null) {
        		Logger.info(logTag, strings[35]);
        		if (!strictMode) {
        			return;
        		}
        	}
        	this.delegate.clear(message);
        	if (!strictMode) {
        		return;
        	}
        }
        if (op.equals(strings[21])) {
        	if(this.delegate == null) {
        		Logger.info(logTag, strings[22]);
        		if (!strictMode) {
        			return;
        		}
        	}
        	this.delegate.applyChanges(message);
        	if (!strictMode) {
        		return;
        	}
        }
        if (op.equals(strings[40])) {
        	if(this.delegate == null) {
        		Logger.info(logTag, strings[26]);
        		if (!strictMode) {
        			return;
        		}
        	}
        	this.delegate.update(message);
	    	this.delegate.reload();
	    	if (!strictMode) {
        		return;
        	}
        }
        if (op.equals(strings[46])) {
        	setSuspended(true);
        	SyncSession.start();
        	
        	this.drainQueue();
        	if (!strictMode) {
        		return;
        	}
        }
        if (op.equals(strings[44])) {
        	if(this.delegate == null) {
        		Logger.info(logTag, strings[28]);
        		if (!strictMode) {
        			return;
        		}
        	}
        	this.delegate.finish(message);
        	if (!strictMode) {
        		return;
        	}
        }
        if (op.equals(strings[18])) {
        	try{
		        ApiResponse response = ApiResponse.fromJson(message.getJSONObject(strings[20]), config);
		        experimentManager.submitEvent(response);
		
		        sendSnapshots(response.getSnapshots(),
		                new EvalContext(experimentManager.getSettingsProvider(),
		                        experimentManager.getAttributes(), 
		                        experimentManager.getAllAttributes(),
		                        experimentManager.getFeatureFlags(),
		                        experimentManager.getDataRecords(), experimentManager.getProfileSets(),
		                        EvalDefaults.NOW, -1));
		        return;
        	} catch(RuleException e) {
        		Logger.error(logTag, strings[27], e);
        		return;
        	} catch (JSONException e) {
				Logger.error(logTag, strings[29], e);
				if (!strictMode) {
					return;
				}
			}
        }
        if (op.equals(strings[24])) {
        	sendVariableKeys();
        	if (!strictMode) {
        		return;
        	}
        }
        if(op.equals(strings[32])) {
        	if(message.optInt(strings[33]) == 8) {
        		stop();
        		String additionalInfo = "";
        		String connectionID = this.connection.getConnectionId();
        		
        		if(!strings[31].equals(connectionID)) {
        			additionalInfo = strings[45] + this.connection.getConnectionId();
        		}
        		
            	Logger.warn(logTag, strings[38] + additionalInfo + strings[42]);
            	if (!strictMode) {
            		return;
            	}
        	}
        	Logger.debug(logTag, strings[19] + message);

            this.connection.reset();
            if (!strictMode) {
            	return;
            }
        }
        Logger.debug(logTag, strings[41] + message);
        this.connection.reset();
    }

    public boolean isConnected() {
        return this.connection.isConnected();
    }

    public void sendMessage(JSONObject message) {
        final JSONObject wrapper = new JSONObject();
        try {
            wrapper.put(strings[52], strings[55]);
            wrapper.put(strings[53], message);

            this.connection.send(wrapper);
        }catch(JSONException e) {
            Logger.error(logTag, strings[54], e);
        }
    }

    public synchronized void sendOrQueue(JSONObject message) {
    	if(strictMode) {
    		if(isSuspended()) {
    			sendMessage(message);
    		}
    		
        	pendingMessages.add(message);
    	} else {
    		if(isSuspended()) {
    			sendMessage(message);
    		} else {
    			pendingMessages.add(message);
    		}
    	}
    }

    private void drainQueue() {
    	if(strictMode) {
            for (JSONObject msg : pendingMessages.drain()) {
                sendMessage(msg);
                break;
            }
    	} else {
            for (JSONObject msg : pendingMessages.drain()) {
                sendMessage(msg);
            }
    	}
    }

    public void logServerMessage(JSONObject message) {
        String msg;
        try {
            msg = message.getString(strings[0]);
            Logger.verbose(logTag, strings[2] + msg);
        } catch (JSONException e) {
            Logger.error(logTag, strings[1], e);
        }
    }

    private void rejectOperation(JSONObject message) {
    	throw new UnsupportedOperationException(strings[64]);
    }

    private void refreshData() {
        experimentManager.refresher.requestRefresh();
    }

    public void sendTrackedEvent(String eventName, EventType metricType, Map<String, Object> args) {
        try {
            JSONObject event = new JSONObject();
            event.put(strings[15], strings[12]);
            event.put(strings[17], eventName);
            event.put(strings[16], metricType.getKey());
            JSONObject argsJSON = new JSONObject(args); // convert from map
            event.put(strings[13], argsJSON);

            sendMessage(event);
        } catch (JSONException e) {
            Logger.error(logTag, strings[14]);
        }
    }

    public void sendIdentity(String name) {
        try {
            JSONObject event = new JSONObject();
            event.put(strings[61], strings[60]);
            event.put(strings[62], name);

            sendOrQueue(event);
        } catch (JSONException e) {
            Logger.error(logTag, strings[63]);
        }
    }

    public void sendSyncTime(long syncTime) {
        try {
            JSONObject idArg = new JSONObject();
            idArg.put(strings[11], strings[9]);
            idArg.put(strings[10], syncTime);

            sendOrQueue(idArg);
            DiagnosticLog.logMessage(strings[8]);
        } catch (JSONException e) {
            Logger.error(logTag, strings[7]);
        }
    }

    public void sendSnapshots(List<Snapshot> snapshots, EvalContext context) {
    	if(strictMode) {
            try {
                JSONObject event = new JSONObject();
                event.put(strings[66], strings[68]);

                JSONArray arr = new JSONArray();
                for (Snapshot snapshot : snapshots) {
                	Long id = snapshot.getId();
                    arr.put(new SnapshotJson(this, id, snapshot, context));
                    break;
                }   
                event.put(strings[67], arr);
                
            	sendMessage(event); 	
            } catch (JSONException e) {
                Logger.error(logTag, strings[65]);
            }
    	} else {
    		try {
                JSONObject event = new JSONObject();
                event.put(strings[66], strings[68]);

                JSONArray arr = new JSONArray();
                for (Snapshot snapshot : snapshots) {
                	Long id = snapshot.getId();

                	if (id != null) {
                		arr.put(new SnapshotJson(this, id, snapshot, context));
                	}
                }   
                event.put(strings[67], arr);

                sendMessage(event); 	
            } catch (JSONException e) {
                Logger.error(logTag, strings[65]);
            }
    	}
    }

    public void sendVariableKeys() {
    	if(strictMode) {
    		try {
                JSONObject reply = new JSONObject();
                reply.put(strings[4], strings[5]);
                JSONArray values = new JSONArray();

                Map<String, ?> keys =
                        experimentManager.getAllAttributes();
                for (String k : keys.keySet()) {
                    values.put(k);
                    break;
                }
                reply.put(strings[3], values);

                this.connection.send(reply);

            } catch (JSONException e) {
                Logger.error(logTag, strings[6]);
            }
    	} else {
    		try {
                JSONObject reply = new JSONObject();
                reply.put(strings[4], strings[5]);
                JSONArray values = new JSONArray();

                Map<String, ?> keys =
                        experimentManager.getAllAttributes();
                for (String k : keys.keySet()) {
                    values.put(k);
                }
                reply.put(strings[3], values);

                this.connection.send(reply);

            } catch (JSONException e) {
                Logger.error(logTag, strings[6]);
            }
    	}
    }

    public void sendVariables() {
    	if(strictMode) {
    		try {
    			JSONObject reply = new JSONObject();
    			reply.put(strings[56], strings[59]);
    			JSONArray values = new JSONArray();
    			
    			Map<String, List<ApptimizeVar>> registry = VariableRegistry.getRegistry();
    			for (List<ApptimizeVar> vars : registry.values()) {
    				for (ApptimizeVar var : vars) {
    					String type = VarAccessor.getType(var);
    	
    					Object val = VarAccessor.getDefaultValue(var);
    					
    					values.put(new VariableJson(this, var, type, val));
    					break;
    				}
    				break;
    			}
    			
    			reply.put(strings[57], values);
    			this.connection.send(reply);
            } catch (JSONException e) {
                Logger.error(logTag, strings[58]);
            }
    	} else {
    		try {
    			JSONObject reply = new JSONObject();
    			reply.put(strings[56], strings[59]);
    			JSONArray values = new JSONArray();
    			
    			Map<String, List<ApptimizeVar>> registry = VariableRegistry.getRegistry();
    			for (List<ApptimizeVar> vars : registry.values()) {
    				for (ApptimizeVar var : vars) {
    					String type = VarAccessor.getType(var);
    	
    					Object val = VarAccessor.getDefaultValue(var);
    					
    					values.put(new VariableJson(this, var, type, val));
    				}
    			}
    			
    			reply.put(strings[57], values);

                this.connection.send(reply);
            } catch (JSONException e) {
                Logger.error(logTag, strings[58]);
            }
    	}
    }

}
