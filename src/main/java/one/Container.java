package one;

import de.upb.tools.fca.FEmptyIterator;
import de.upb.tools.fca.FHashSet;
import de.upb.tools.sdm.JavaSDM;
import de.upb.tools.sdm.JavaSDMException;

import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Holds the processes and resources of one model and offers rule methods, each a pattern match
 * over them followed by changes. Plain rule methods apply at most one match per call: ruleOccured
 * ends every loop once a match has been applied. The "Par" variants apply every match found in one
 * pass. Which match is reached first depends on the iteration order of the hash sets.
 */
public class Container
{
  private static Logger logger = Logger.getLogger(Container.class);
  /**
   * Created lazily on the first add. Null stands for empty, and every accessor treats it so.
   */
  private FHashSet/*<Process>*/ processes;
  private FHashSet/*<Resource>*/ resources;
  /**
   * Null is ignored and returns false. The back link is set only when the set actually changed, so
   * adding a duplicate leaves the process untouched.
   */
  public boolean addToProcesses(Process _process)
  {
    boolean result = false;
    if (_process != null) {
      if (processes == null) {
        processes = new FHashSet();
      }
      result = processes.add(_process);
      if (result) {
        _process.setContainer(this);
      }	
    }
    return result;
  }
  public boolean hasInProcesses(Process _process)
  {
    return processes != null && _process != null && processes.contains(_process);
  }
  public Iterator iteratorOfProcesses()
  {
    // A set that was never created yields an empty iterator instead of null.
    return processes == null ? FEmptyIterator.get() : processes.iterator();
  }
  public void removeAllFromProcesses()
  {
    // Removes through removeFromProcesses so that each process also has its container cleared.
    for (Iterator it = iteratorOfProcesses(); it.hasNext();) {
      Object item = it.next();
      removeFromProcesses((Process)item);
    }
  }
  /**
   * Returns false for null, for a container that never held processes, and for a process not in
   * the set. Only a real removal clears the process's container.
   */
  public boolean removeFromProcesses(Process _process)
  {
    boolean result = false;
    if (processes != null && _process != null) {
      result = processes.remove(_process);
      if (result) {
        _process.setContainer(null);
      }
    }
    return result;
  }
  public int sizeOfProcesses()
  {
    return processes == null ? 0 : processes.size();
  }
  /**
   * Same rules as addToProcesses: null is ignored, and the back link is set only on a real
   * addition.
   */
  public boolean addToResources(Resource _resource)
  {
    boolean result = false;
    if (_resource != null) {
      if (resources == null) {
        resources = new FHashSet();
      }
      result = resources.add(_resource);
      if (result) {
        _resource.setContainer(this);
      }	
    }
    return result;
  }
  public boolean hasInResources(Resource _resource)
  {
    return resources != null && _resource != null && resources.contains(_resource);
  }
  public Iterator iteratorOfResources()
  {
    return resources == null ? FEmptyIterator.get() : resources.iterator();
  }
  public void removeAllFromResources()
  {
    for (Iterator it = iteratorOfResources(); it.hasNext();) {
      Object item = it.next();
      removeFromResources((Resource)item);
    }
  }
  /**
   * Returns false unless the resource was actually in the set. Only then is its container cleared.
   */
  public boolean removeFromResources(Resource _resource)
  {
    boolean result = false;
    if (resources != null && _resource != null) {
      result = resources.remove(_resource);
      if (result) {
        _resource.setContainer(null);
      }
    }
    return result;
  }
  public int sizeOfResources()
  {
    return resources == null ? 0 : resources.size();
  }

  /**
   * Marks the first process found that requests a resource held by a different process as blocked
   * by that resource.
   */
  public void blockedRule()
  {
    boolean ruleOccured = false;

    Process process = null;
    Iterator processesOfProcessesIterator = null;
    Resource resource = null;
    Iterator requestsOfProcessIterator = null;
    Process heldBy = null;

    try {
      // begin scope for the blockedRule
    
      {
            ruleOccured = false;
          
            processesOfProcessesIterator = iteratorOfProcesses();
            while (!ruleOccured && processesOfProcessesIterator.hasNext()) {
              try {
                // begin scope for the blockedRule in
              
                {
                      process = (Process) processesOfProcessesIterator.next();
                    
                      requestsOfProcessIterator = process.iteratorOfRequests();
                      while (!ruleOccured && requestsOfProcessIterator.hasNext())
                        {
                          try
                            {
                              // begin scope for the blockedRule in, in
                            
                              {
                                    resource = (Resource) requestsOfProcessIterator.next();
                                  
                                    heldBy = resource.getHeldBy();
                                    // A JavaSDMException from ensure is caught by the nearest
                                    // enclosing catch. A failed check here drops only the current
                                    // resource and the loop tries the next one. A failure at the
                                    // process level skips to the next process.
                                    JavaSDM.ensure((heldBy != null));
                                    // A process is never blocked by a resource it holds itself.
                                    JavaSDM.ensure((!process.equals(heldBy)));
                                  
                                    // The guard means the string and the System.nanoTime() call
                                    // cost nothing when debug logging is off. The timestamp is
                                    // taken only after all checks passed, so each entry marks one
                                    // applied match.
                                    if(logger.isDebugEnabled())
                                        {
                                            logger.debug("blockedRule: pm: " + System.nanoTime());
                                        }
                                    
                                      resource.addToBlocks(process);
                                    
                                      ruleOccured = true;
                                  } // end scope for the blockedRule in, in
                                
                            } catch (JavaSDMException e) { /* pattern not matched */ }
                        }
                    
                    } // end scope for the blockedRule in
                  
              } catch (JavaSDMException e) { /* pattern not matched */ }
            }
          
          } // end scope for the blockedRule
        
    } catch (JavaSDMException e) { /* pattern not matched */ }
  }

  /**
   * Hands one released resource of some process to that process's next as its token, and clears
   * releasedBy.
   */
  public void giveRule()
  {
    boolean ruleOccured = false;

    Process process = null;
    Iterator processesOfProcessesIterator = null;
    Process next = null;
    Resource resource = null;
    Iterator releasesOfProcessIterator = null;

    try {
      // begin scope for the giveRule
    
      {
            ruleOccured = false;
          
            processesOfProcessesIterator = iteratorOfProcesses();
            while (!ruleOccured && processesOfProcessesIterator.hasNext()) {
              try {
                // begin scope for the giveRule in
              
                {
                      process = (Process) processesOfProcessesIterator.next();
                    
                      next = process.getNext();
                      // Checked before the releases are scanned, so a process without a distinct
                      // next is skipped even if it has released resources.
                      JavaSDM.ensure((next != null));
                      JavaSDM.ensure((!process.equals(next)));
                    
                      releasesOfProcessIterator = process.iteratorOfReleases();
                      while (!ruleOccured && releasesOfProcessIterator.hasNext())
                        {
                          try
                            {
                              // begin scope for the giveRule in, in
                            
                              {
                                    resource = (Resource) releasesOfProcessIterator.next();
                                  
                                    if(logger.isDebugEnabled())
                                        {
                                            logger.debug("giveRule: pm: " + System.nanoTime());
                                        }
                                    
                                      resource.setReleasedBy(null);
                                      resource.setToken(next);
                                    
                                      ruleOccured = true;
                                  } // end scope for the giveRule in, in
                                
                            } catch (JavaSDMException e) { /* pattern not matched */ }
                        }
                    
                    } // end scope for the giveRule in
                  
              } catch (JavaSDMException e) { /* pattern not matched */ }
            }
          
          } // end scope for the giveRule
        
    } catch (JavaSDMException e) { /* pattern not matched */ }
  }
  
  /**
   * Same match as giveRule, but with no ruleOccured guard every matching process and released
   * resource is handled in one call. All released resources of one process go to the same next.
   */
  public void giveRulePar()
  {
    Process process = null;
    Iterator processesOfProcessesIterator = null;
    Process next = null;
    Resource resource = null;
    Iterator releasesOfProcessIterator = null;

    try {

            processesOfProcessesIterator = iteratorOfProcesses();
            while (processesOfProcessesIterator.hasNext()) {
              try {
                // begin scope for the giveRulePar in
              
                {
                      process = (Process) processesOfProcessesIterator.next();
                    
                      next = process.getNext();
                      JavaSDM.ensure((next != null));
                      JavaSDM.ensure((!process.equals(next)));
                    
                      releasesOfProcessIterator = process.iteratorOfReleases();
                      while (releasesOfProcessIterator.hasNext())
                        {
                          try
                            {
                              // begin scope for the giveRulePar in, in
                            
                              {
                                    resource = (Resource) releasesOfProcessIterator.next();
                                  
                                  if(logger.isDebugEnabled())
                                      {
                                          logger.debug("giveRulePar: pm: " + System.nanoTime());
                                      }
                                  
                                    resource.setReleasedBy(null);
                                    resource.setToken(next);
                                  
                                } // end scope for the giveRulePar in, in
                              
                            } catch (JavaSDMException e) { /* pattern not matched */ }
                        }
                    
                    } // end scope for the giveRulePar in
                  
              } catch (JavaSDMException e) { /* pattern not matched */ }
            }
          
    } catch (JavaSDMException e) { /* pattern not matched */ }
  }


  /**
   * A process that holds no resources stops being blocked by one resource that blocks it.
   */
  public void ignoreRule()
  {
    boolean ruleOccured = false;

    Process process = null;
    Iterator processesOfProcessesIterator = null;
    Resource resource = null;
    Iterator blocksOfProcessIterator = null;

    try {
      // begin scope for the ignoreRule
    
      {
            ruleOccured = false;
          
            processesOfProcessesIterator = iteratorOfProcesses();
            while (!ruleOccured && processesOfProcessesIterator.hasNext()) {
              try {
                // begin scope for the ignoreRule in
              
                {
                      process = (Process) processesOfProcessesIterator.next();
                    
                      // Holding even one resource makes the process not match.
                      JavaSDM.ensure((process.sizeOfHolds() == 0));
                    
                      blocksOfProcessIterator = process.iteratorOfBlockedBy();
                      while (!ruleOccured && blocksOfProcessIterator.hasNext())
                        {
                          try
                            {
                              // begin scope for the ignoreRule in, in
                            
                              {
                                    resource = (Resource) blocksOfProcessIterator.next();
                                  
                                    if(logger.isDebugEnabled())
                                        {
                                            logger.debug("ignoreRule: pm: " + System.nanoTime());
                                        }
                                    
                                      resource.removeFromBlocks(process);
                                    
                                      ruleOccured = true;
                                  } // end scope for the ignoreRule in, in
                                
                            } catch (JavaSDMException e) { /* pattern not matched */ }
                        }
                    
                    } // end scope for the ignoreRule in
                  
              } catch (JavaSDMException e) { /* pattern not matched */ }
            }
          
          } // end scope for the ignoreRule
        
    } catch (JavaSDMException e) { /* pattern not matched */ }
  }

  /**
   * Removes the process after some process from the chain of next links and joins process directly
   * to the one after it. This needs three distinct processes: with p.next = q and q.next = p,
   * nextOfNext equals process, so nothing is removed.
   */
  public void killRule()
  {
    boolean ruleOccured = false;

    Process process = null;
    Iterator processesOfProcessesIterator = null;
    Process next = null;
    Process nextOfNext = null;

    try {
      // begin scope for the killRule
    
      {
            ruleOccured = false;
          
            processesOfProcessesIterator = iteratorOfProcesses();
            while (!ruleOccured && processesOfProcessesIterator.hasNext()) {
              try {
                // begin scope for the killRule in
              
                {
                      process = (Process) processesOfProcessesIterator.next();
                    
                      next = process.getNext();
                      JavaSDM.ensure((next != null));
                      JavaSDM.ensure((!process.equals(next)));
                    
                      // nextOfNext is read into a local before next.removeYou(), so the successor
                      // is still known after the removal.
                      nextOfNext = next.getNext();
                      JavaSDM.ensure((nextOfNext != null));
                      JavaSDM.ensure((!(process.equals(nextOfNext)) && !(next.equals(nextOfNext))));
                    
                    if(logger.isDebugEnabled())
                        {
                            logger.debug("killRule: pm: " + System.nanoTime());
                        }
                    
                      next.removeYou();
                      process.setNext(nextOfNext);
                    
                      ruleOccured = true;
                    } // end scope for the killRule in
                  
              } catch (JavaSDMException e) { /* pattern not matched */ }
            }
          
          } // end scope for the killRule
        
    } catch (JavaSDMException e) { /* pattern not matched */ }
  }

  /**
   * Creates one new resource, gives it as a token to the first process the iterator returns, and
   * registers it here. No condition is checked, so any process matches. With no processes nothing
   * happens.
   */
  public void mountRule()
  {
    boolean ruleOccured = false;

    Process process = null;
    Iterator processesOfProcessesIterator = null;
    Resource resource = null;

    try {
      // begin scope for the mountRule
    
      {
            ruleOccured = false;
          
            processesOfProcessesIterator = iteratorOfProcesses();
            while (!ruleOccured && processesOfProcessesIterator.hasNext()) {
              try {
                // begin scope for the mountRule in
              
                {
                      process = (Process) processesOfProcessesIterator.next();
                    
                      if(logger.isDebugEnabled())
                          {
                              logger.debug("mountRule: pm: " + System.nanoTime());
                          }
                      
                      resource  = new Resource();
                        process.addToTokens(resource);
                        // The new resource is not in the set yet, so addToResources adds it and
                        // points its container to this.
                        addToResources(resource);
                      
                        ruleOccured = true;
                    } // end scope for the mountRule in
                  
              } catch (JavaSDMException e) { /* pattern not matched */ }
            }
          
          } // end scope for the mountRule
        
    } catch (JavaSDMException e) { /* pattern not matched */ }
  }

  /**
   * Inserts a new process between some process and its distinct next, and registers it in this
   * container.
   */
  public void newRule()
  {
    boolean ruleOccured = false;

    Process process = null;
    Iterator processesOfProcessesIterator = null;
    Process next = null;
    Process newProcess = null;

    try {
      // begin scope for the newRule
    
      {
            ruleOccured = false;
          
            processesOfProcessesIterator = iteratorOfProcesses();
            while (!ruleOccured && processesOfProcessesIterator.hasNext()) {
              try {
                // begin scope for the newRule in
              
                {
                      process = (Process) processesOfProcessesIterator.next();
                    
                      next = process.getNext();
                      JavaSDM.ensure((next != null));
                      JavaSDM.ensure((!process.equals(next)));
                    
                    if(logger.isDebugEnabled())
                        {
                            logger.debug("newRule: pm: " + System.nanoTime());
                        }
                    
                      // The old link is dropped first. The new process is then attached on both
                      // sides: as the previous of next and as the next of process.
                      process.setNext(null);
                      newProcess  = new Process();
                        next.setPrevious(newProcess);
                        process.setNext(newProcess);
                        // The new process joins the container only after it is linked in.
                        addToProcesses(newProcess);
                      
                        ruleOccured = true;
                    } // end scope for the newRule in
                  
              } catch (JavaSDMException e) { /* pattern not matched */ }
            }
          
          } // end scope for the newRule
        
    } catch (JavaSDMException e) { /* pattern not matched */ }
  }

  /**
   * Moves a token that a process does not request on to its distinct next process.
   */
  public void passRule()
  {
    boolean ruleOccured = false;

    Process process = null;
    Iterator processesOfProcessesIterator = null;
    Process next = null;
    Resource resource = null;
    Iterator tokensOfProcessIterator = null;

    try {
      // begin scope for the passRule
    
      {
            ruleOccured = false;
          
            processesOfProcessesIterator = iteratorOfProcesses();
            while (!ruleOccured && processesOfProcessesIterator.hasNext()) {
              try {
                // begin scope for the passRule in
              
                {
                      process = (Process) processesOfProcessesIterator.next();
                    
                      next = process.getNext();
                      JavaSDM.ensure((next != null));
                      JavaSDM.ensure((!process.equals(next)));
                    
                      tokensOfProcessIterator = process.iteratorOfTokens();
                      while (!ruleOccured && tokensOfProcessIterator.hasNext())
                        {
                          try
                            {
                              // begin scope for the passRule in, in
                            
                              {
                                    resource = (Resource) tokensOfProcessIterator.next();
                                  
                                    // A token the process itself requests stays with it, so
                                    // takeRule can still take it.
                                    JavaSDM.ensure((!process.hasInRequests(resource)));
                                  
                                    if(logger.isDebugEnabled())
                                        {
                                            logger.debug("passRule: pm: " + System.nanoTime());
                                        }
                                    
                                      resource.setToken(null);
                                      resource.setToken(next);
                                    
                                      ruleOccured = true;
                                  } // end scope for the passRule in, in
                                
                            } catch (JavaSDMException e) { /* pattern not matched */ }
                        }
                    
                    } // end scope for the passRule in
                  
              } catch (JavaSDMException e) { /* pattern not matched */ }
            }
          
          } // end scope for the passRule
        
    } catch (JavaSDMException e) { /* pattern not matched */ }
  }

  /**
   * A process with no outstanding requests gives up one held resource. The holder is cleared and
   * releasedBy is set to the process.
   */
  public void releaseRule()
  {
    boolean ruleOccured = false;

    Process process = null;
    Iterator processesOfProcessesIterator = null;
    Resource resource = null;
    Iterator holdsOfProcessIterator = null;

    try {
      // begin scope for the releaseRule
    
      {
            ruleOccured = false;
          
            processesOfProcessesIterator = iteratorOfProcesses();
            while (!ruleOccured && processesOfProcessesIterator.hasNext()) {
              try {
                // begin scope for the releaseRule in
              
                {
                      process = (Process) processesOfProcessesIterator.next();
                    
                      // Only processes with no requests may release.
                      JavaSDM.ensure((process.sizeOfRequests() == 0));
                    
                      holdsOfProcessIterator = process.iteratorOfHolds();
                      while (!ruleOccured && holdsOfProcessIterator.hasNext())
                        {
                          try
                            {
                              // begin scope for the releaseRule in, in
                            
                              {
                                    resource = (Resource) holdsOfProcessIterator.next();
                                  
                                    if(logger.isDebugEnabled())
                                        {
                                            logger.debug("releaseRule: pm: " + System.nanoTime());
                                        }
                                    
                                      resource.setHeldBy(null);
                                      resource.setReleasedBy(process);
                                    
                                      ruleOccured = true;
                                  } // end scope for the releaseRule in, in
                                
                            } catch (JavaSDMException e) { /* pattern not matched */ }
                        }
                    
                    } // end scope for the releaseRule in
                  
              } catch (JavaSDMException e) { /* pattern not matched */ }
            }
          
          } // end scope for the releaseRule
        
    } catch (JavaSDMException e) { /* pattern not matched */ }
  }

  /**
   * Applies releaseRule's match to every process and held resource in one call.
   */
  public void releaseRulePar()
  {
    Process process = null;
    Iterator processesOfProcessesIterator = null;
    Resource resource = null;
    Iterator holdsOfProcessIterator = null;

    try {

            processesOfProcessesIterator = iteratorOfProcesses();
            while (processesOfProcessesIterator.hasNext()) {
              try {
                // begin scope for the releaseRulePar in
              
                {
                      process = (Process) processesOfProcessesIterator.next();
                    
                      JavaSDM.ensure((process.sizeOfRequests() == 0));
                    
                      holdsOfProcessIterator = process.iteratorOfHolds();
                      while (holdsOfProcessIterator.hasNext())
                        {
                          try
                            {
                              // begin scope for the releaseRulePar in, in
                            
                              {
                                    resource = (Resource) holdsOfProcessIterator.next();
                                  
                                  if(logger.isDebugEnabled())
                                      {
                                          logger.debug("releaseRulePar: pm: " + System.nanoTime());
                                      }
                                  
                                    resource.setHeldBy(null);
                                    resource.setReleasedBy(process);
                                  
                                } // end scope for the releaseRulePar in, in
                              
                            } catch (JavaSDMException e) { /* pattern not matched */ }
                        }
                    
                    } // end scope for the releaseRulePar in
                  
              } catch (JavaSDMException e) { /* pattern not matched */ }
            }
          
    } catch (JavaSDMException e) { /* pattern not matched */ }
  }

  /**
   * If process p requests resource r held by another process q, and q holds at least one more
   * resource, then q releases r. Example: q holds {r, s} and p requests r, so r gets no holder and
   * releasedBy q, while q keeps s.
   */
  public void releaseStarRule()
  {
    boolean ruleOccured = false;

    Process process = null;
    Iterator processesOfProcessesIterator = null;
    Resource resource = null;
    Iterator requestsOfProcessIterator = null;
    Process heldBy = null;
    Resource holding = null;
    Iterator holdsOfHeldByIterator = null;

    try {
      // begin scope for the releaseStarRule
    
      {
            ruleOccured = false;
          
            processesOfProcessesIterator = iteratorOfProcesses();
            while (!ruleOccured && processesOfProcessesIterator.hasNext()) {
              try {
                // begin scope for the releaseStarRule in
              
                {
                      process = (Process) processesOfProcessesIterator.next();
                    
                      requestsOfProcessIterator = process.iteratorOfRequests();
                      while (!ruleOccured && requestsOfProcessIterator.hasNext())
                        {
                          try
                            {
                              // begin scope for the releaseStarRule in, in
                            
                              {
                                    resource = (Resource) requestsOfProcessIterator.next();
                                  
                                    heldBy = resource.getHeldBy();
                                    JavaSDM.ensure((heldBy != null));
                                    JavaSDM.ensure((!process.equals(heldBy)));
                                  
                                    holdsOfHeldByIterator = heldBy.iteratorOfHolds();
                                    while (!ruleOccured && holdsOfHeldByIterator.hasNext())
                                      {
                                        try
                                          {
                                            // begin scope for the releaseStarRule in, in, in
                                          
                                            {
                                                  holding = (Resource) holdsOfHeldByIterator.next();
                                                
                                                  // holding is used only for this check, which demands
                                                  // that the holder keeps a resource other than the
                                                  // requested one.
                                                  JavaSDM.ensure((!resource.equals(holding)));
                                                
                                                  if(logger.isDebugEnabled())
                                                      {
                                                          logger.debug("releaseStarRule: pm: " + System.nanoTime());
                                                      }
                                                  
                                                    resource.setHeldBy(null);
                                                    resource.setReleasedBy(heldBy);
                                                  
                                                    ruleOccured = true;
                                                } // end scope for the releaseStarRule in, in, in
                                              
                                          } catch (JavaSDMException e) { /* pattern not matched */ }
                                      }
                                  
                                  } // end scope for the releaseStarRule in, in
                                
                            } catch (JavaSDMException e) { /* pattern not matched */ }
                        }
                    
                    } // end scope for the releaseStarRule in
                  
              } catch (JavaSDMException e) { /* pattern not matched */ }
            }
          
          } // end scope for the releaseStarRule
        
    } catch (JavaSDMException e) { /* pattern not matched */ }
  }

  public void requestRule()
  {
    boolean ruleOccured = false;

    Process process = null;
    Iterator processesOfProcessesIterator = null;
    Resource resource = null;
    Iterator requestsOfProcessIterator = null;
    Resource request = null;
    Iterator resourcesOfContainerIterator = null;

    try {
      // begin scope for the requestRule
    
      {
            ruleOccured = false;
          
            // Resources form the outer loop here. For each resource every process is tried, with a
            // fresh process iterator, before the next resource is considered.
            resourcesOfContainerIterator = iteratorOfResources();
            while (!ruleOccured && resourcesOfContainerIterator.hasNext())
              {
                try
                  {
                    // begin scope for the requestRule in
                  
                    {
                          resource = (Resource) resourcesOfContainerIterator.next();
                        
                          processesOfProcessesIterator = iteratorOfProcesses();
                          while (!ruleOccured && processesOfProcessesIterator.hasNext())
                            {
                              try
                                {
                                  // begin scope for the requestRule in, in
                                
                                  {
                                        process = (Process) processesOfProcessesIterator.next();
                                      
                                        // A process that already requests resource, or already
                                        // holds it, is skipped for that resource.
                                        JavaSDM.ensure((!process.hasInRequests(resource)));
                                        JavaSDM.ensure(resource == null || resource.getHeldBy()== null || 
                             !resource.getHeldBy().equals(process));
                                      
                                        // negative check: fails if the process requests any other resource
                                        try
                                          {
                                            // ruleOccured is reused as the result of the negative
                                            // check. It is always false on entry, because an
                                            // earlier application would already have ended the
                                            // outer loops.
                                            ruleOccured = false;
                                            // resource is already known not to be among the
                                            // requests, so any request counts as another resource.
                                            // The check therefore passes only for a process with
                                            // no requests at all.
                                            requestsOfProcessIterator = process.iteratorOfRequests();
                                            while (!ruleOccured && requestsOfProcessIterator.hasNext())
                                              {
                                                try
                                                  {
                                                    // begin scope for the requestRule in, in, in
                                                  
                                                    {
                                                          request = (Resource) requestsOfProcessIterator.next();
                                                        
                                                          JavaSDM.ensure((!resource.equals(request)));
                                                        
                                                          ruleOccured = true;
                                                        
                                                      } // end scope for the requestRule in, in, in
                                                    
                                                  } catch (JavaSDMException e) { /* pattern not matched */ }
                                              }
                                          } catch (JavaSDMException e) { ruleOccured = false; }
                                        
                                          // The inner loop set ruleOccured to true if it found a
                                          // request other than resource. Negating it turns that
                                          // into "no other request found", which ensure then
                                          // demands. Negating before ensure also leaves the flag
                                          // false when the check fails, so the outer loops keep
                                          // searching. Example: requests {s} with resource r give
                                          // true, negated false, and this process is skipped.
                                          // Requests {} leave it false, negated true, so the match
                                          // goes on.
                                          ruleOccured = !ruleOccured;
                                          JavaSDM.ensure(ruleOccured);
                                          // Resets the flag borrowed by the negative check, so
                                          // from here on it again means only that the rule was
                                          // applied.
                                          ruleOccured = false;
                                      
                                                                          if(logger.isDebugEnabled())
                                      {
                                          logger.debug("requestRule: pm: " + System.nanoTime());
                                      }
                                      
                                        process.addToRequests(resource);
                                      
                                        ruleOccured = true;
                                      } // end scope for the requestRule in, in
                                    
                                } catch (JavaSDMException e) { /* pattern not matched */ }
                            }
                        
                        } // end scope for the requestRule in
                      
                  } catch (JavaSDMException e) { /* pattern not matched */ }
              }
          
          } // end scope for the requestRule
        
    } catch (JavaSDMException e) { /* pattern not matched */ }
  }

  /**
   * A process starts requesting one of its own tokens that it does not request yet.
   */
  public void requestSimpleRule()
  {
    boolean ruleOccured = false;

    Process process = null;
    Iterator processesOfProcessesIterator = null;
    Resource resource = null;
    Iterator tokensOfProcessIterator = null;

    try {
      // begin scope for the requestSimpleRule
    
      {
            ruleOccured = false;
          
            processesOfProcessesIterator = iteratorOfProcesses();
            while (!ruleOccured && processesOfProcessesIterator.hasNext()) {
              try {
                // begin scope for the requestSimpleRule in
              
                {
                      process = (Process) processesOfProcessesIterator.next();
                    
                      tokensOfProcessIterator = process.iteratorOfTokens();
                      while (!ruleOccured && tokensOfProcessIterator.hasNext())
                        {
                          try
                            {
                              // begin scope for the requestSimpleRule in, in
                            
                              {
                                    resource = (Resource) tokensOfProcessIterator.next();
                                  
                                    // Keeps a token from being requested twice by the same
                                    // process.
                                    JavaSDM.ensure((!process.hasInRequests(resource)));
                                  
                                    if(logger.isDebugEnabled())
                                        {
                                            logger.debug("requestSimpleRule: pm: " + System.nanoTime());
                                        }
                                    
                                      process.addToRequests(resource);
                                    
                                      ruleOccured = true;
                                  } // end scope for the requestSimpleRule in, in
                                
                            } catch (JavaSDMException e) { /* pattern not matched */ }
                        }
                    
                    } // end scope for the requestSimpleRule in
                  
              } catch (JavaSDMException e) { /* pattern not matched */ }
            }
          
          } // end scope for the requestSimpleRule
        
    } catch (JavaSDMException e) { /* pattern not matched */ }
  }

  /**
   * Applies requestSimpleRule's match to every process and token in one call.
   */
  public void requestSimpleRulePar()
  {
    Process process = null;
    Iterator processesOfProcessesIterator = null;
    Resource resource = null;
    Iterator tokensOfProcessIterator = null;

    try {

            processesOfProcessesIterator = iteratorOfProcesses();
            while (processesOfProcessesIterator.hasNext()) {
              try {
                // begin scope for the requestSimpleRulePar in
              
                {
                      process = (Process) processesOfProcessesIterator.next();
                    
                      tokensOfProcessIterator = process.iteratorOfTokens();
                      while (tokensOfProcessIterator.hasNext())
                        {
                          try
                            {
                              // begin scope for the requestSimpleRulePar in, in
                            
                              {
                                    resource = (Resource) tokensOfProcessIterator.next();
                                  
                                    JavaSDM.ensure((!process.hasInRequests(resource)));
                                  
                                  if(logger.isDebugEnabled())
                                      {
                                          logger.debug("requestSimpleRulePar: pm: " + System.nanoTime());
                                      }
                                  
                                    process.addToRequests(resource);
                                  
                                } // end scope for the requestSimpleRulePar in, in
                              
                            } catch (JavaSDMException e) { /* pattern not matched */ }
                        }
                    
                    } // end scope for the requestSimpleRulePar in
                  
              } catch (JavaSDMException e) { /* pattern not matched */ }
            }
          
    } catch (JavaSDMException e) { /* pattern not matched */ }
  }


  /**
   * Process p has a previous process q different from p. p holds some resource r, and q holds a
   * resource other than r that p does not request yet. p then requests that resource. Example: p
   * holds {r} and q holds {s}, so p adds s to its requests.
   */
  public void requestStarRule()
  {
    boolean ruleOccured = false;

    Process process = null;
    Iterator processesOfProcessesIterator = null;
    Process previous = null;
    Resource resource = null;
    Iterator holdsOfProcessIterator = null;
    Resource holding = null;
    Iterator holdsOfPreviousIterator = null;

    try {
      // begin scope for the requestStarRule
    
      {
            ruleOccured = false;
          
            processesOfProcessesIterator = iteratorOfProcesses();
            while (!ruleOccured && processesOfProcessesIterator.hasNext()) {
              try {
                // begin scope for the requestStarRule in
              
                {
                      process = (Process) processesOfProcessesIterator.next();
                    
                      previous = process.getPrevious();
                      // Checked once per process before its holds are scanned, so a process
                      // without a distinct previous never matches.
                      JavaSDM.ensure((previous != null));
                      JavaSDM.ensure((!process.equals(previous)));
                    
                      // p must hold at least one resource, even though only the resource of
                      // previous is requested.
                      holdsOfProcessIterator = process.iteratorOfHolds();
                      while (!ruleOccured && holdsOfProcessIterator.hasNext())
                        {
                          try
                            {
                              // begin scope for the requestStarRule in, in
                            
                              {
                                    resource = (Resource) holdsOfProcessIterator.next();
                                  
                                    holdsOfPreviousIterator = previous.iteratorOfHolds();
                                    while (!ruleOccured && holdsOfPreviousIterator.hasNext())
                                      {
                                        try
                                          {
                                            // begin scope for the requestStarRule in, in, in
                                          
                                            {
                                                  holding = (Resource) holdsOfPreviousIterator.next();
                                                
                                                  JavaSDM.ensure((!resource.equals(holding)));
                                                  // Stops a resource already requested from being
                                                  // added again.
                                                  JavaSDM.ensure((!process.hasInRequests(holding)));
                                                  
                                                                                  if(logger.isDebugEnabled())
                                      {
                                          logger.debug("requestStarRule: pm: " + System.nanoTime());
                                      }
                                                
                                                  process.addToRequests(holding);
                                                
                                                    ruleOccured = true;
                                                  
                                                } // end scope for the requestStarRule in, in, in
                                              
                                          } catch (JavaSDMException e) { /* pattern not matched */ }
                                      }
                                  
                                  } // end scope for the requestStarRule in, in
                                
                            } catch (JavaSDMException e) { /* pattern not matched */ }
                        }
                    
                    } // end scope for the requestStarRule in
                  
              } catch (JavaSDMException e) { /* pattern not matched */ }
            }
          
          } // end scope for the requestStarRule
        
    } catch (JavaSDMException e) { /* pattern not matched */ }
  }

  /**
   * A process takes a resource it requests whose token it has. The token is cleared, the request
   * dropped, and the process becomes the holder.
   */
  public void takeRule()
  {
    boolean ruleOccured = false;

    Process process = null;
    Iterator processesOfProcessesIterator = null;
    Resource resource = null;
    Iterator requestsOfProcessIterator = null;

    try {
      // begin scope for the takeRule
    
      {
            ruleOccured = false;
          
            processesOfProcessesIterator = iteratorOfProcesses();
            while (!ruleOccured && processesOfProcessesIterator.hasNext()) {
              try {
                // begin scope for the takeRule in
              
                {
                      process = (Process) processesOfProcessesIterator.next();
                    
                      requestsOfProcessIterator = process.iteratorOfRequests();
                      while (!ruleOccured && requestsOfProcessIterator.hasNext())
                        {
                          try
                            {
                              // begin scope for the takeRule in, in
                            
                              {
                                    resource = (Resource) requestsOfProcessIterator.next();
                                  
                                    // getToken() is tested for null first, so equals is never
                                    // called on a null token.
                                    JavaSDM.ensure((resource.getToken() != null && resource.getToken().equals(process)));
                                  
                                            if(logger.isDebugEnabled())
                                              {
                                                logger.debug("takeRule: pm: " + System.nanoTime());
                                              }
                                  
                                      resource.setToken(null);
                                      process.removeFromRequests(resource);
                                      resource.setHeldBy(process);
                                    
                   			    ruleOccured = true;
                                  } // end scope for the takeRule in, in
                                
                            } catch (JavaSDMException e) { /* pattern not matched */ }
                        }
                    
                    } // end scope for the takeRule in
                  
              } catch (JavaSDMException e) { /* pattern not matched */ }
            }
          
          } // end scope for the takeRule
        
    } catch (JavaSDMException e) { /* pattern not matched */ }
  }

    /**
     * Same match and effect as takeRule, except that the request is removed before the token is
     * cleared. Returns the resource taken, or null when none is.
     */
    public Resource takeRulePP()
  {
    boolean ruleOccured = false;

    Process process = null;
    Iterator processesOfProcessesIterator = null;
    Resource resource = null;
    Iterator requestsOfProcessIterator = null;

    try {
      // begin scope for the takeRulePP
    
      {
            ruleOccured = false;
          
            processesOfProcessesIterator = iteratorOfProcesses();
            while (!ruleOccured && processesOfProcessesIterator.hasNext()) {
              try {
                // begin scope for the takeRulePP in
              
                {
                      process = (Process) processesOfProcessesIterator.next();
                    
                      requestsOfProcessIterator = process.iteratorOfRequests();
                      while (!ruleOccured && requestsOfProcessIterator.hasNext())
                        {
                          try
                            {
                              // begin scope for the takeRulePP in, in
                            
                              {
                                    resource = (Resource) requestsOfProcessIterator.next();
                                  
                                    JavaSDM.ensure((resource.getToken() != null && resource.getToken().equals(process)));
                                  
                                    if(logger.isDebugEnabled())
                                        {
                                            logger.debug("takeRulePP: pm: " + System.nanoTime());
                                        }
                                    
                                      process.removeFromRequests(resource);
                                      resource.setToken(null);
                                      resource.setHeldBy(process);
                                    
                                      ruleOccured = true;
                                  } // end scope for the takeRulePP in, in
                                
                            } catch (JavaSDMException e) { /* pattern not matched */ }
                        }
                    
                    } // end scope for the takeRulePP in
                  
              } catch (JavaSDMException e) { /* pattern not matched */ }
            }
          
          } // end scope for the takeRulePP
        
    } catch (JavaSDMException e) { /* pattern not matched */ }
      // After a match the loops stop at once, so resource is the one just taken. With no match
      // nothing was taken, and null is returned.
      return  ruleOccured ? resource : null;
  }

  
  /**
   * Applies takeRule's match to every pair found in one call, with no stop after the first.
   */
  public void takeRulePar()
  {
    Process process = null;
    Iterator processesOfProcessesIterator = null;
    Resource resource = null;
    Iterator requestsOfProcessIterator = null;

    try {

            processesOfProcessesIterator = iteratorOfProcesses();
            while (processesOfProcessesIterator.hasNext()) {
              try {
                // begin scope for the takeRulePar in
              
                {
                      process = (Process) processesOfProcessesIterator.next();
                    
                      requestsOfProcessIterator = process.iteratorOfRequests();
                      while (requestsOfProcessIterator.hasNext())
                        {
                          try
                            {
                              // begin scope for the takeRulePar in, in
                            
                              {
                                    resource = (Resource) requestsOfProcessIterator.next();
                                  
                                    JavaSDM.ensure((resource.getToken() != null && resource.getToken().equals(process)));
                                  
                                  if(logger.isDebugEnabled())
                                      {
                                          logger.debug("takeRulePar: pm: " + System.nanoTime());
                                      }
                                  
                                    process.removeFromRequests(resource);
                                    resource.setToken(null);
                                    resource.setHeldBy(process);
                                  
                                } // end scope for the takeRulePar in, in
                              
                            } catch (JavaSDMException e) { /* pattern not matched */ }
                        }
                    
                    } // end scope for the takeRulePar in
                  
              } catch (JavaSDMException e) { /* pattern not matched */ }
            }
          
    } catch (JavaSDMException e) { /* pattern not matched */ }
  }

  /**
   * A process that holds a resource which also blocks it releases that resource and is no longer
   * blocked by it.
   */
  public void unlockRule()
  {
    boolean ruleOccured = false;

    Process process = null;
    Iterator processesOfProcessesIterator = null;
    Resource resource = null;
    Iterator holdsOfProcessIterator = null;

    try {
      // begin scope for the unlock rule
    
      {
            ruleOccured = false;
          
            processesOfProcessesIterator = iteratorOfProcesses();
            while (!ruleOccured && processesOfProcessesIterator.hasNext()) {
              try {
                // begin scope for the unlock rule in
              
                {
                      process = (Process) processesOfProcessesIterator.next();
                    
                      holdsOfProcessIterator = process.iteratorOfHolds();
                      while (!ruleOccured && holdsOfProcessIterator.hasNext())
                        {
                          try
                            {
                              // begin scope for the unlock rule in, in
                            
                              {
                                    resource = (Resource) holdsOfProcessIterator.next();
                                  
                                    // Only a held resource that blocks this same process
                                    // qualifies.
                                    JavaSDM.ensure((resource.hasInBlocks(process)));
                                  
                                   if(logger.isDebugEnabled())
                                      {
                                        
                                          logger.debug("unlockRule: pm: " + System.nanoTime());
                                      }
                                    
                                      resource.setHeldBy(null);
                                      resource.removeFromBlocks(process);
                                      resource.setReleasedBy(process);
                                    
                                      ruleOccured = true;
                                  } // end scope for the unlock rule in, in
                                
                            } catch (JavaSDMException e) { /* pattern not matched */ }
                        }
                    
                    } // end scope for the unlock rule in
                  
              } catch (JavaSDMException e) { /* pattern not matched */ }
            }
          
          } // end scope for the unlock rule
        
    } catch (JavaSDMException e) { /* pattern not matched */ }
  }

  /**
   * Removes the first token found on any process through the resource's removeYou. No other
   * condition is checked.
   */
  public void unmountRule()
  {
    boolean ruleOccured = false;

    Process process = null;
    Iterator processesOfProcessesIterator = null;
    Resource resource = null;
    Iterator tokensOfProcessIterator = null;

    try {

            processesOfProcessesIterator = iteratorOfProcesses();
            while (!ruleOccured && processesOfProcessesIterator.hasNext()) {
              try {
                // begin scope for the unmountRule in
              
                {
                      process = (Process) processesOfProcessesIterator.next();
                    
                      tokensOfProcessIterator = process.iteratorOfTokens();
                      while (!ruleOccured && tokensOfProcessIterator.hasNext())
                        {
                          try
                            {
                              // begin scope for the unmountRule in, in
                            
                              {
                                    resource = (Resource) tokensOfProcessIterator.next();
                                  
                                  if(logger.isDebugEnabled())
                                              {
                                                  logger.debug("unmountRule: pm: " + System.nanoTime());
                                              }
                                              
                                    resource.removeYou();
                                                    ruleOccured = true;
                  
                                    } // end scope for the unmountRule in, in
                                
                            } catch (JavaSDMException e) { /* pattern not matched */ }
                        }
                    
                    } // end scope for the unmountRule in
                  
              } catch (JavaSDMException e) { /* pattern not matched */ }
            }
          
    } catch (JavaSDMException e) { /* pattern not matched */ }
  }

  /**
   * Process p holds r and is blocked by a different resource b, and another process w requests r.
   * The block moves from p to w. Example: p holds r, b blocks p and w requests r, so afterwards b
   * blocks w and no longer p.
   */
  public void waitingRule()
  {
    boolean ruleOccured = false;

    Process process = null;
    Iterator processesOfProcessesIterator = null;
    Resource resource = null;
    Iterator holdsOfProcessIterator = null;
    Resource blocking = null;
    Iterator blocksOfProcessIterator = null;
    Process requesting = null;
    Iterator requestedByOfResourceIterator = null;

    try {
      // begin scope for the waitingRule
    
      {
            ruleOccured = false;
          
            processesOfProcessesIterator = iteratorOfProcesses();
            while (!ruleOccured && processesOfProcessesIterator.hasNext()) {
              try {
                // begin scope for the waitingRule in
              
                {
                      process = (Process) processesOfProcessesIterator.next();
                    
                      holdsOfProcessIterator = process.iteratorOfHolds();
                      while (!ruleOccured && holdsOfProcessIterator.hasNext())
                        {
                          try
                            {
                              // begin scope for the waitingRule in, in
                            
                              {
                                    resource = (Resource) holdsOfProcessIterator.next();
                                  
                                    blocksOfProcessIterator = process.iteratorOfBlockedBy();
                                    while (!ruleOccured && blocksOfProcessIterator.hasNext())
                                      {
                                        try
                                          {
                                            // begin scope for the waitingRule in, in, in
                                          
                                            {
                                                  blocking = (Resource) blocksOfProcessIterator.next();
                                                
                                                  // The blocking resource must differ from the held
                                                  // one.
                                                  JavaSDM.ensure((!resource.equals(blocking)));
                                                
                                                  requestedByOfResourceIterator = resource.iteratorOfRequestedBy();
                                                  while (!ruleOccured && requestedByOfResourceIterator.hasNext())
                                                    {
                                                      try
                                                        {
                                                          // begin scope for the waitingRule in, in, in, in
                                                        
                                                          {
                                                                requesting = (Process) requestedByOfResourceIterator.next();
                                                              
                                                                // The requesting process must differ from the
                                                                // holder, or the block would just be removed and
                                                                // re-added on the same process.
                                                                JavaSDM.ensure((!process.equals(requesting)));
                                                              
                                                                if(logger.isDebugEnabled())
                                                                    {
                                                                        logger.debug("waitingRule: pm: " + System.nanoTime());
                                                                    }
                                                                
                                                                  blocking.removeFromBlocks(process);
                                                                  blocking.addToBlocks(requesting);
                                                                
                                                                  ruleOccured = true;
                                                              } // end scope for the waitingRule in, in, in, in
                                                            
                                                        } catch (JavaSDMException e) { /* pattern not matched */ }
                                                    }
                                                
                                                } // end scope for the waitingRule in, in, in
                                              
                                          } catch (JavaSDMException e) { /* pattern not matched */ }
                                      }
                                  
                                  } // end scope for the waitingRule in, in
                                
                            } catch (JavaSDMException e) { /* pattern not matched */ }
                        }
                    
                    } // end scope for the waitingRule in
                  
              } catch (JavaSDMException e) { /* pattern not matched */ }
            }
          
          } // end scope for the waitingRule
        
    } catch (JavaSDMException e) { /* pattern not matched */ }
  }

  /**
   * Empties both sets through the remove methods, so the container link of each member is cleared
   * too. Processes go first, then resources.
   */
  public void removeYou()
  {
      removeAllFromProcesses();
      removeAllFromResources();
  }
}
